package com.meizu.cloud.download;

/**
 * downloadedLength is the bytes already fetched, which is the Range start. totalSize is taken from
 * the first response.
 */
public class DownloadTask {

    private String url;
    private String path;
    private long totalSize;
    private long downloadedLength;
    private DownloadListener listener;
    private TaskStatus status;

    private boolean resumable;

    public DownloadTask(String url, String path, boolean resumable) {
        this.url = url;
        this.path = path;
        this.status = TaskStatus.PENDING;
        this.resumable = resumable;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    /**
     * Only resumable tasks keep progress. A non-resumable task keeps downloadedLength 0, so every
     * start requests from byte 0.
     */
    public void setDownloadedLength(long downloadedLength) {
        if(resumable)
            this.downloadedLength = downloadedLength;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public enum TaskStatus {
        PENDING,
        DOWNLOADING,
        FINISH,
        ERROR,
        PAUSE,
        STOP
    }
}
