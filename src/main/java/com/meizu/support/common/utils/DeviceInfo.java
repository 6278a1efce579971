/*
 * Singleton for the device id and serial. Each has a fallback chain: the phone id, then
 * ANDROID_ID, then "unknown" for the id, and the system property, then "unknown" for the serial.
 */
package com.meizu.support.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.meizu.support.SystemPropertiesReader;
import com.meizu.support.TelephonyHelper;

/**
 * Device identity sent with the cloud requests: never null, and stable for the device where the
 * platform refuses the phone's ids.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getDeviceId(Context context) {
        String id = null;
        try {
            id = TelephonyHelper.getDeviceId(context);
        } catch (RuntimeException e) {
            // READ_PHONE_STATE refused, or no telephony: fall back to the Android id.
        }
        // Covers both a caught exception, which leaves id null, and an empty id.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(id) ? "unknown" : id;
    }

    public String getSerial() {
        // An empty or absent ro.serialno value gives "unknown".
        String serial = SystemPropertiesReader.getProperty("ro.serialno");
        return TextUtils.isEmpty(serial) ? "unknown" : serial;
    }
}
