/*
 * Returns the device ID from the static getDeviceId of TELEPHONY_CLASS when the reflective call
 * succeeds, and otherwise from the system TelephonyManager of the given context.
 */
package com.meizu.support;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.meizu.support.reflect.Reflect;
import com.meizu.support.reflect.Result;

public class TelephonyHelper {
    private static final String TELEPHONY_CLASS = "android.telephony.MzTelephonyManager";
    private static final String DEVICE_ID_METHOD = "getDeviceId";

    public static String getDeviceId(Context context) {
        // 反射调用失败时回退到系统的 TelephonyManager
        Result<String> result = Reflect.ofClassName(TELEPHONY_CLASS)
                .method(DEVICE_ID_METHOD).invoke();
        // A successful call returns its value even when that value is null.
        if (result.success) {
            return result.value;
        }

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
