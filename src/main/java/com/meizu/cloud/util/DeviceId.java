package com.meizu.cloud.util;

import android.content.Context;
import android.os.Build;

import com.meizu.support.common.utils.DeviceInfo;

public class DeviceId {
    private static DeviceInfo deviceInfo = DeviceInfo.getInstance();

    public static String getDeviceId(Context cxt) {
        return deviceInfo.getDeviceId(cxt);
    }

    public static String getSerial() {
        // From API 26 the platform getSerial is used, which needs READ_PHONE_STATE (refused to
        // normal apps from API 29). Older releases, and a refusal, use DeviceInfo.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // falls back below
            }
        }
        return deviceInfo.getSerial();
    }
}
