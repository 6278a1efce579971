package com.meizu.cloud.download;

/**
 * The manager uses length as the bytes already fetched, which is the Range start. It uses offset
 * as the total size, taken from the first response.
 */
public class DownloadTask {

    private String url;
    private String path;
    private long offset;
    private long length;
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

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return length;
    }

    /**
     * Only resumable tasks keep progress. A non-resumable task keeps length 0, so every start
     * requests from byte 0.
     */
    public void setLength(long length) {
        if(resumable)
            this.length = length;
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
