/*
 * Backs up personal settings together with the home and lock screen wallpapers. reset asks
 * BackupSettings to start its backup and passes a listener. When that listener's success callback
 * fires, an io thread writes the given string to PERSONAL_FILE and saves each available wallpaper
 * as a PNG, and success is reported on the main thread. Any exception in that block deletes all
 * three outputs and rethrows, so the error consumer runs. An error callback or a false return from
 * startBackup is reported as onError; only the callback path goes through checkState.
 */
package com.meizu.desktopbackup.modules.backup.process.processor;

import android.content.Context;
import android.graphics.Bitmap;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.settings.BackupSettings;
import com.meizu.desktopbackup.wallpaper.WallpaperUtils;
import com.meizu.desktopbackup.util.BitmapUtils;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PersonalProcessor extends BaseProcessor {

    private static final String TAG = "BPersonalProcessor";

    public PersonalProcessor(Context context, BackupSession config, BackupAppInfo item, ProcessCallback listener) {
        super(context, config, item, listener);
    }

    @Override
    protected void reset() {
        super.reset();
        backupWallpapers();
    }

    private void backupWallpapers() {
        // startBackup returns at once with whether the backup began; the listener methods are
        // called later.
        boolean success = BackupSettings.getInstance(context).startBackup(new BackupSettings.WallpaperListener() {

            @Override
            public void onError(int currentErrorCase) {
                // currentErrorCase is not read; every error case ends as the same onError, sent
                // only when the state is END.
                if (checkState(TAG) == ProcessResult.END) {
                    listener.onError(item);
                }
            }

            @Override
            public void onSuccess(final String path) {
                // A new chain is built for each success callback and no Disposable is kept, so
                // stop cannot cancel it and only affects what checkState reports.
                Flowable.create(new FlowableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(FlowableEmitter<Boolean> flowableEmitter) throws Exception {
                        try {
                            // The string passed to onSuccess is written as the file's content, the
                            // same way the other processors write their exported text.
                            FileUtils.writeFile(path, AppPaths.PERSONAL_FILE);
                            Bitmap source = WallpaperUtils.getWallpaper(BackupApplication.getAppContext());
                            Bitmap lockSource = WallpaperUtils.getLockWallpaper(BackupApplication.getAppContext());
                            // Either wallpaper may be null and is then skipped, so a backup can
                            // hold both, one or neither image.
                            if (source != null) {
                                BitmapUtils.saveBitmap(AppPaths.WALLPAPER_DIR, "wallpaper.png", source);
                            }
                            if (lockSource != null) {
                                BitmapUtils.saveBitmap(AppPaths.WALLPAPER_DIR, "lockWallpaper.png", lockSource);
                            }
                        } catch (Exception e) {
                            FileUtils.deleteFile(AppPaths.PERSONAL_FILE);
                            FileUtils.deleteFile(AppPaths.WALLPAPER_DIR + "wallpaper.png");
                            FileUtils.deleteFile(AppPaths.WALLPAPER_DIR + "lockWallpaper.png");
                            throw e;
                        }
                        // Reached only when every write succeeded; the emitted true is ignored by
                        // the success consumer.
                        flowableEmitter.onNext(true);
                        flowableEmitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean b) throws Exception {
                                // A pause or stop during the writes makes checkState send onPause
                                // or onStop instead of success.
                                if (checkState(TAG) == ProcessResult.END) {
                                    listener.onSuccess(item);
                                    Logger.debug(TAG, "backup personal success, backup data = " + path);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (checkState(TAG) == ProcessResult.END) {
                                    listener.onError(item);
                                    Logger.info(TAG, "backup personal error, exception = " + throwable.toString());
                                }
                            }
                        });
            }
        });
        if (!success) {
            // This report skips checkState, so it is sent even when the step was paused or stopped
            // before startBackup returned.
            listener.onError(item);
        }
    }
}
