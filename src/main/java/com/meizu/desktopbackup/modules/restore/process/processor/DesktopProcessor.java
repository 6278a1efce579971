/*
 * Restores the home screen. It downloads each listed app's icon one at a time, saves it to the
 * icon directory, and then copies the backed-up launcher layout into the launcher. index tracks
 * the next icon and survives pauses, so a resume restarts at the icon that was interrupted. Each
 * download chains the next one from its main-thread callback. Once every icon has been tried,
 * writeLauncher hands over the layout once per pass, guarded by launcherWritten, and reports the
 * step's success or failure.
 */
package com.meizu.desktopbackup.modules.restore.process.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.helper.LauncherIoHelper;
import com.meizu.desktopbackup.util.BitmapUtils;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.process.model.apkicon.ApkIconRepository;
import com.meizu.desktopbackup.modules.restore.process.model.apkicon.ApkIconRepositoryImpl;
import com.meizu.desktopbackup.modules.restore.process.model.config.RestoreConfigImpl;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * @description 桌面数据进程；
 */
public class DesktopProcessor extends StepProcessor {

    private static final String TAG = "RDesktopProcessor";

    /**
     * Position in items of the icon being loaded. It advances only when a download ends in the END
     * state, and is reset to 0 when the launcher write sees a stop.
     */
    private int index;

    /**
     * Entries whose icons are fetched; may be empty, in which case the layout is written at once.
     */
    private List<RestoreAppEntry> items;

    private ApkIconRepository iconLoader;

    private boolean launcherWritten;

    public DesktopProcessor(Context context, RestoreAppEntry item, List<RestoreAppEntry> items, Listener listener) {
        super(context, item, listener);
        this.items = items;
        iconLoader = new ApkIconRepositoryImpl();
    }

    @Override
    public void reset() {
        super.reset();
        loadIcons();
    }

    /**
     * Continues from the current index rather than 0, which is how a resumed pass skips icons
     * already saved.
     */
    private void loadIcons() {
        downloadIcon(index);
    }

    /**
     * Each call loads one icon and, on completion, calls itself with the next index. For three
     * items it runs for indexes 0, 1 and 2, and the call with index 3 goes to writeLauncher.
     */
    private synchronized void downloadIcon(int i) {
        if (allIconsLoaded()) {
            Logger.debug(TAG, "icon download end");
            writeLauncher();
            return;
        }
        final RestoreAppEntry entry = items.get(i);
        Logger.debug(TAG, "download apk icon, index = " + i
                + "apkName = " + entry.getApkName()
                + ", url = " + entry.getIconUrl());
        Flowable
                .just(entry)
                .map(new Function<RestoreAppEntry, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull RestoreAppEntry restoreAppEntry) throws Exception {
                        String iconUrl = restoreAppEntry.getIconUrl();
                        String packageName = restoreAppEntry.getPackageName();
                        // An entry without an icon URL, or a load that returns no bitmap, becomes
                        // an error, so the error consumer moves on to the next icon.
                        if (TextUtils.isEmpty(iconUrl)) {
                            throw new IllegalArgumentException("load apk icon error, icon url is null! package name = " + packageName);
                        }
                        Bitmap bitmap = iconLoader.loadIcon(iconUrl, packageName);
                        if (bitmap == null) {
                            throw new IllegalArgumentException("load apk icon null! package name = " + packageName);
                        }
                        return bitmap;
                    }
                })
                .doOnNext(new Consumer<Bitmap>() {
                    @Override
                    public void accept(@NonNull Bitmap bitmap) throws Exception {
                        // Android 11 (API 30, R) and later use a different icon directory; the
                        // bitmap is saved under the package name.
                        String parent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? AppPaths.ICON_DIR_API30: AppPaths.ICON_DIR;
                        BitmapUtils.saveBitmap(parent, entry.getPackageName(), bitmap);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(@NonNull Bitmap bitmap) throws Exception {
                        // A paused or stopped processor leaves index unchanged and ends the chain
                        // here, and resolveState has already reported the pause or stop.
                        if (resolveState() == State.END) {
                            downloadIcon(++index);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        State state = resolveState();
                        // 忽略异常，下载下一个；暂停时下标留在这个图标上，恢复后重新加载它；
                        if (state == State.END) {
                            downloadIcon(++index);
                        }
                    }
                });
    }

    private void writeLauncher() {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<Boolean> emitter) throws Exception {
                // The layout is handed to the launcher and the cache cleared once per pass. The
                // flag is reset on stop or on error so a later pass does both again.
                if (!launcherWritten) {
                    writeLauncherLayout();
                    iconLoader.clearCache();
                    launcherWritten = true;
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean isWritten) throws Exception {
                        // The state is read again after the write because a pause or stop may have
                        // arrived while it ran on the IO thread.
                        State state = resolveState();
                        if (state == State.END) {
                            listener.onSuccess(item);
                            Logger.debug(TAG, "write launcher success");
                        } else if (state == State.STOP) {
                            // After a stop, the next pass must start from the first icon and write
                            // the layout again.
                            launcherWritten = false;
                            index = 0;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        // Cleared before checking state, so a later pass retries the write
                        // whatever the state.
                        launcherWritten = false;
                        if (resolveState() == State.END) {
                            listener.onFailure(item);
                            Logger.info(TAG, "write launcher error, exception: " + error.toString());
                        }
                    }
                });
    }

    /**
     * Copies the desktop layout unpacked from the backup into the launcher's restore stream;
     * opening that stream also marks the restore so the launcher is told when it finishes.
     */
    private void writeLauncherLayout() throws IOException {
        File layout = new File(RestoreConfigImpl.unpackedPath(AppPaths.SHELL_DB_PATH));
        // A missing layout file is an error, which reaches the error consumer and reports failure.
        if (!layout.isFile()) {
            throw new FileNotFoundException("no launcher layout in the backup: " + layout);
        }
        FileUtils.copyFileToStream(layout, LauncherIoHelper.openRestoreOutputStream());
    }

    private boolean allIconsLoaded() {
        // Compares against size because index moves past the end once the last icon finishes.
        return items.size() == 0 || index >= items.size();
    }
}
