/*
 * Backs up general and notification settings into one file. Both exports run inside
 * Flowable.create, so they execute when the chain is subscribed on the io thread, not on the
 * caller's thread. The two strings are joined around a literal marker, and after a DELAY_MS delay
 * the result is written to NOTIFY_STATUS_BAR_FILE. A failed write removes the file and rethrows.
 * The outcome is reported on the main thread only when checkState returns END.
 */
package com.meizu.desktopbackup.modules.backup.process.processor;

import android.content.Context;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.settings.SettingsBackupHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class NotifyStatusBarProcessor extends BaseProcessor {

    private static final String TAG = "BNotifyStatusBarProcessor";

    public NotifyStatusBarProcessor(Context context, BackupSession config, BackupAppInfo item, ProcessCallback listener) {
        super(context, config, item, listener);
    }

    @Override
    protected void reset() {
        super.reset();
        backupNotifications();
    }

    private void backupNotifications() {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> flowableEmitter) throws Exception {
                // The result is the general export, then the literal text notification_management,
                // then the notification export, with nothing else between them.
                String json = SettingsBackupHelper.exportGeneralSettings(context)
                        + "notification_management" + SettingsBackupHelper.exportNotificationSettings(context);
                // Exactly one string is emitted and the stream completes; an exception thrown by
                // either export instead goes to the error consumer.
                flowableEmitter.onNext(json);
                flowableEmitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .delay(DELAY_MS, TimeUnit.MILLISECONDS)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        try {
                            Logger.debug(TAG, "backup notify&status bar str = " + s);
                            // Overwrites the fixed output path with the combined text on each run.
                            FileUtils.writeFile(s, AppPaths.NOTIFY_STATUS_BAR_FILE);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Deleting the file keeps a partly written copy out of the backup, and
                            // the rethrow routes the IOException to the error consumer.
                            FileUtils.deleteFile(AppPaths.NOTIFY_STATUS_BAR_FILE);
                            throw e;
                        }
                        // The path is only passed along; the success consumer does not use it.
                        return AppPaths.NOTIFY_STATUS_BAR_FILE;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // If the step was paused or stopped meanwhile, checkState sends onPause or
                        // onStop and success is not reported.
                        if (checkState(TAG) == ProcessResult.END) {
                            listener.onSuccess(item);
                            Logger.debug(TAG, "backup notify&status bar success");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are reported only when the state is END; otherwise checkState's
                        // pause or stop report replaces them.
                        if (checkState(TAG) == ProcessResult.END) {
                            listener.onError(item);
                            Logger.info(TAG, "backup notify&status bar error, exception = " + throwable.toString());
                        }
                    }
                });
    }
}
