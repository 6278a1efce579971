/*
 * Small bridge to the maker's system settings. Property reads go through MzSettingsHelper with a
 * caller-supplied default, and the notification style hook does nothing.
 */
package com.meizu.desktopbackup.util;

import android.app.Notification;
import android.content.Context;

import com.meizu.desktopbackup.compontent.MzSettingsHelper;

public class PropertyReader {

    /**
     * The settings key that the maker's MzSettings.System field of this name holds; it is the same
     * key MzSettingsHelper reads and writes.
     *
     * @param name 字段名
     * @param def  字段不存在时的返回值
     */
    public static String getProperty(String name, String def) {
        String value = MzSettingsHelper.getMzSystemProperty(name);
        // def is returned only when the helper gives null; an empty string is passed back as is.
        return value != null ? value : def;
    }

    /**
     * The maker's progress style lives in its own notification builder, which a stock
     * Notification.Builder lacks, so nothing is applied here.
     */
    public static void applyNotificationStyle(Context context, Notification.Builder builder) {
    }
}
