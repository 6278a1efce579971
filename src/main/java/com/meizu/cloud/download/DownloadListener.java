package com.meizu.cloud.download;

public interface DownloadListener {

    void onStart(DownloadTask task);

    void onStop(DownloadTask task);

    void onFinish(DownloadTask task);

    void onPause(DownloadTask task);

    void onResume(DownloadTask task);

    void onError(DownloadTask task, Throwable t);

    /**
     * The manager passes the task's total size here, not the bytes done. Progress runs from 0 to
     * 100.
     */
    void onProgress(long totalSize, int progress, double speed);
}
