/*
 * Contract for a source of device serial, ID, model and brand, plus support and enabled flags.
 */
package com.meizu.support;

import android.content.Context;

/**
 * 设备信息提供者
 */

public interface DeviceInfoProvider {
    /**
     * @return 返回设备的序列号
     */
    String getSerial(Context context);
    String getDeviceId();
    String getModel();
    String getBrand();
    boolean isSupported();
    boolean isEnabled();
}
