/*
 * Restores the assistant settings as a single step. reset reads the saved settings file and
 * imports it on an IO thread, then reports on the main thread after a 500 ms delay. The outcome is
 * reported only if resolveState finds the processor neither paused nor stopped. Otherwise
 * resolveState itself tells the listener of the pause or stop, and a later resume reruns the whole
 * import.
 */
package com.meizu.desktopbackup.modules.restore.process.processor;

import android.content.Context;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.settings.SettingsBackupHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * @description 智能精灵数据进程
 */
public class AssistProcessor extends StepProcessor {

    private static final String TAG = "RAssistProcessor";

    /**
     * Delay in milliseconds added between the import and the result callback.
     */
    private static final int DELAY_MS = 500;

    public AssistProcessor(Context context, RestoreAppEntry item, Listener listener) {
        super(context, item, listener);
    }

    @Override
    public void reset() {
        super.reset();
        restoreAssist();
    }

    private void restoreAssist() {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<Boolean> emitter) throws Exception {
                // A failure while reading or importing throws out of subscribe, which sends it to
                // the error consumer below instead of emitting.
                String data = FileUtils.readFile(AppPaths.ASSIST_SETTINGS_PATH);
                SettingsBackupHelper.importSettings(context, data);
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .delay(DELAY_MS, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean completed) throws Exception {
                        // The emitted value is ignored; only the processor state decides whether
                        // success is reported.
                        if (resolveState() == State.END) {
                            listener.onSuccess(item);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        if (resolveState() == State.END) {
                            listener.onFailure(item);
                        }
                        // Errors are logged even when paused or stopped, though failure is
                        // reported only in the END state.
                        Logger.info(TAG, "restore assist error! exception: " + error.toString());
                    }
                });
    }
}
