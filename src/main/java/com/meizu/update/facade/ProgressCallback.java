/*
 * Callback that receives a single download state, one of four int constants from idle to failed.
 */
package com.meizu.update.facade;

public interface ProgressCallback {
    public static final int STATE_IDLE = 0; // 空闲
    public static final int STATE_DOWNLOADING = 1; // 下载中
    public static final int STATE_DONE = 2; // 下载完成
    public static final int STATE_FAILED = 3; // 下载失败
    
    public void onProgress(int state);
}
