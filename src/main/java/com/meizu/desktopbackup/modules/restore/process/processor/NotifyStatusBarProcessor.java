/*
 * Restores general status-bar settings and notification-management settings from one saved file as
 * a single step. reset splits the file text on the marker "notification_management" and imports
 * each part on an IO thread. After a 500 ms delay it reports on the main thread, but only if
 * resolveState finds the processor neither paused nor stopped.
 */
package com.meizu.desktopbackup.modules.restore.process.processor;

import android.content.Context;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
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
 * @description 通知&状态栏数据处理器
 */
public class NotifyStatusBarProcessor extends StepProcessor{

    private static final String TAG = "RNotifyStatusBarProcessor";

    /**
     * Delay in milliseconds between finishing the import and delivering the result.
     */
    private static final int DELAY_MS = 500;

    public NotifyStatusBarProcessor(Context context, RestoreAppEntry item, Listener listener) {
        super(context, item, listener);
    }

    @Override
    public void reset() {
        super.reset();
        restoreNotifyStatus();
    }

    private void restoreNotifyStatus() {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<Boolean> emitter) throws Exception {
                // Text before the marker is the general part and text after it is the notification
                // part, so "a notification_management b" gives "a " and " b". Failures while
                // reading or splitting go to the error consumer.
                String[] data = FileUtils.readFile(AppPaths.NOTIFY_SETTINGS_PATH)
                        .split("notification_management");
                // Each part is imported in its own try, so if one fails it is only logged and the
                // other is still applied.
                try {
                    String generalData = data[0];
                    SettingsBackupHelper.importGeneralSettings(BackupApplication.getAppContext(), generalData);
                } catch (Exception e) {
                    Logger.warn(TAG, "restore notification status error");
                }
                try {
                    // Without the marker, split yields one element and this index throws; the
                    // catch logs it and the step continues.
                    String notifyData = data[1];
                    SettingsBackupHelper.importNotificationSettings(BackupApplication.getAppContext(), notifyData);
                } catch (Exception e) {
                    Logger.warn(TAG, "restore notification management error");
                }
                // The step emits success even if either import failed, since those failures were
                // caught above.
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
                        Logger.info(TAG, "notify & status bar restore error! exception: " + error.toString());
                    }
                });
    }
}
