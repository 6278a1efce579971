/*
 * Restores personalisation data and wallpapers as one step. reset passes the saved personal data
 * text to BackupSettings.restoreWallpapers, whose callback gives either a result code or an error
 * message. A zero result leads to setting the home and lock wallpapers from their saved files on
 * an IO thread, with resolveState consulted on the main thread before and after. Nonzero results
 * and errors end as onFailure if the processor is still running.
 */
package com.meizu.desktopbackup.modules.restore.process.processor;

import android.content.Context;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.exception.RestoreException;
import com.meizu.desktopbackup.settings.BackupSettings;
import com.meizu.desktopbackup.wallpaper.WallpaperUtils;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * @description 个性化设置处理器
 */
public class PersonalProcessor extends StepProcessor {

    private static final String TAG = "RPersonalProcessor";

    public PersonalProcessor(Context context, RestoreAppEntry item, Listener listener) {
        super(context, item, listener);
    }

    @Override
    public void reset() {
        super.reset();
        restorePersonal();
    }

    private void restorePersonal() {
        // onResult decides the step's outcome; onFailure reports a failure if the step is still
        // running.
        BackupSettings.getInstance(BackupApplication.getAppContext()).restoreWallpapers(FileUtils.readTextFile(AppPaths.PERSONAL_DATA_PATH), new BackupSettings.WallpaperListener() {
            @Override
            public void onResult(final int result) {
                // 壁纸设置
                Flowable.just(result)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<Integer, State>() {
                            @Override
                            public State apply(@NonNull Integer result) throws Exception {
                                // Any result other than 0 becomes a RestoreException, which skips
                                // the wallpaper step and goes to the error consumer.
                                if (result != 0) {
                                    throw new RestoreException(item, result, "write personal data error");
                                }
                                return resolveState();
                            }
                        })
                        .observeOn(Schedulers.io())
                        .map(new Function<State, Boolean>() {
                            // Wallpapers are set on the IO thread, and only when the first check
                            // found END. Each is set only if its saved file exists, so a backup
                            // with neither file still succeeds.
                            @Override
                            public Boolean apply(@NonNull State state) throws Exception {
                                if (state == State.END) {
                                    if (FileUtils.fileExists(AppPaths.WALLPAPER_PATH)) {
                                        WallpaperUtils.setWallpaper(BackupApplication.getAppContext(), AppPaths.WALLPAPER_PATH);
                                    }
                                    if (FileUtils.fileExists(AppPaths.LOCK_WALLPAPER_PATH)) {
                                        WallpaperUtils.setLockWallpaper(context, AppPaths.LOCK_WALLPAPER_PATH);
                                    }
                                    return true;
                                }
                                return false;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            // State is checked once more on the main thread, since a pause or stop
                            // may have come while the wallpapers were being set.
                            @Override
                            public void accept(@NonNull Boolean completed) throws Exception {
                                if (resolveState() == State.END) {
                                    Logger.debug(TAG, "restore personal success!");
                                    listener.onSuccess(item);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable error) throws Exception {
                                // Failure is reported only in the END state; when paused or
                                // stopped, resolveState has already notified the listener.
                                if (resolveState() == State.END) {
                                    listener.onFailure(item);
                                    Logger.info(TAG, "personal restore error! exception = " + error.toString());
                                }
                            }
                        });
            }

            @Override
            public void onFailure(final String error) {
                // Posted to the main thread so the state check and listener call happen on the
                // same thread as the other result paths.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        if (resolveState() == State.END) {
                            listener.onFailure(item);
                            Logger.info(TAG, "personal restore error! error = " + error);
                        }
                    }
                });
            }
        });
    }
}
