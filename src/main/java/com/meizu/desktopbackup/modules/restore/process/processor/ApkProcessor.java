/*
 * Drives one app's restore as a download followed by an install, and relays each stage to an
 * ApkListener. reset queues the entry on the DownloadQueue with apkListener. When the download
 * finishes, the entry is handed to the ApkInstaller, whose callback reports success or failure.
 * pause, resume and stop forward to both the downloader and the installer, while BaseProcessor
 * keeps the paused and stopped flags. Unlike the step processors, these callbacks report straight
 * to the listener without consulting resolveState.
 */
package com.meizu.desktopbackup.modules.restore.process.processor;

import android.content.Context;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.process.download.queue.task.DownloadQueue;
import com.meizu.desktopbackup.modules.restore.process.install.apk.pm.ApkInstaller;

/**
 * @description apk(*.apk)进程，包括两部分：下载、安装
 */
public class ApkProcessor extends BaseProcessor {

    private static final String TAG = "RApkProcessor";

    /**
     * Built once by the constructor and reused for every enqueue, so a re-queued download reports
     * through the same callbacks.
     */
    private DownloadQueue.DownloadListener apkListener;
    // apk 下载器
    private DownloadQueue downloader;
    // apk 安装器
    private ApkInstaller installer;

    /**
     * The listener must be an ApkListener, because several callbacks cast the inherited listener
     * field to that type.
     */
    public ApkProcessor(Context context, RestoreAppEntry item, DownloadQueue queue, ApkInstaller installer, ApkProcessor.ApkListener listener) {
        super(context, item, listener);
        downloader = queue;
        this.installer = installer;
        initListener();
    }

    private void initListener() {
        apkListener = new DownloadQueue.DownloadListener() {
            @Override
            public void onStarted(RestoreAppEntry entry) {
                listener.onStart(entry);
            }

            @Override
            public void onFinished(final RestoreAppEntry entry) {
                // Checked before this entry is enqueued, so it reports waiting only when other
                // installs are already queued ahead of it.
                if(installer.hasPending()) {
                    ((ApkListener)listener).onWaitInstall(entry);
                }
                // The install is queued with the APK path the finished download produced.
                installer.enqueue(entry, entry.getApkPath(), new ApkInstaller.InstallListener() {
                    @Override
                    public void onInstallStart(RestoreAppEntry entry) {
                        ((ApkListener)listener).onInstalling(entry);
                    }

                    @Override
                    public void onInstallFinished(RestoreAppEntry installedEntry, String returnMessage, int returnCode) {
                        // 1 表示安装成功
                        if (returnCode == ApkInstaller.INSTALL_SUCCEEDED) {
                            listener.onSuccess(entry);
                        } else {
                            listener.onFailure(entry);
                            Logger.info(TAG, "apk install error! returnCode = " + returnCode +
                                    ", returnMessage = " + returnMessage);
                        }
                    }
                });
                ((ApkListener)listener).onDownloaded(entry);
            }

            @Override
            public void onResumed(RestoreAppEntry entry) {

            }

            // A failed download is reported as a download failure rather than through onFailure,
            // and nothing is sent to the installer.
            @Override
            public void onError(RestoreAppEntry entry, Throwable throwable) {
                ((ApkListener)listener).onDownloadFailed(entry);
                Logger.info(TAG, "apk download error! exception: " + throwable.toString());
            }

            @Override
            public void onProgress(RestoreAppEntry entry, long fileSize, int progress, double speedInBps) {
                listener.onProgress(entry, fileSize, progress, speedInBps);
            }

            @Override
            public void onPaused(RestoreAppEntry entry) {
                listener.onPause(entry);
            }

            @Override
            public void onCancelled(RestoreAppEntry entry) {
                listener.onStop(entry);
            }
        };
    }

    @Override
    public void reset() {
        super.reset();
        // Starting or restarting the work means queuing this entry for download; the installer is
        // reached only from onFinished.
        downloader.enqueue(item, apkListener);
    }

    @Override
    public void pause() {
        super.pause();
        downloader.pause();
        installer.pause();
    }

    @Override
    public void resume() {
        super.resume();
        // When the downloader has nothing to resume, the entry is queued again so the download
        // starts over.
        if(!downloader.resume()) {
            downloader.enqueue(item, apkListener);
        }
        installer.resume();
    }

    @Override
    public void stop() {
        super.stop();
        // Stopping discards queued installs as well as cancelling the download.
        installer.clearAll();
        downloader.cancel();
    }

    @Override
    public void restart() {
        super.restart();
    }

    public interface ApkListener extends Listener {

        void onDownloaded(RestoreAppEntry entry);

        void onDownloadFailed(RestoreAppEntry entry);

        void onInstalling(RestoreAppEntry entry);

        void onWaitInstall(RestoreAppEntry entry);
    }
}
