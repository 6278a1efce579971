/*
 * Result callback with no payload that reports only success or failure.
 */
package com.meizu.desktopbackup.modules.home.model;

public interface RecordCallback {

    /**
     * 成功的回调
     */
    void onSuccess();

    /**
     * 失败的回调
     */
    void onFailure();
}
