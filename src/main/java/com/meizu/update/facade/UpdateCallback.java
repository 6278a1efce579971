/*
 * Callback that receives the outcome of an update check as one of three result codes, together
 * with an UpdateInfo.
 */
package com.meizu.update.facade;

import com.meizu.update.UpdateInfo;

/**
 * 检查更新的结果回调
 */
public interface UpdateCallback {
    public static final int RESULT_FOUND = 0;
    public static final int RESULT_NOT_FOUND = 1;
    public static final int RESULT_ERROR = 2;
    public void onUpdateResult(int result, UpdateInfo info);
}
