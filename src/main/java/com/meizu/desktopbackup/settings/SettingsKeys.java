/*
 * Names the four settings groups and checks whether a given string is one of them.
 */
package com.meizu.desktopbackup.settings;

public class SettingsKeys {
    public static final String KEY_DESKTOP = "DESKTOP";
    public static final String KEY_PERSONAL = "PERSONAL";
    public static final String KEY_NOTIFICATION_STATUS_BAR = "NOTIFICATION_STATUS_BAR";
    public static final String KEY_ASSIST = "ASSIST";

    public static boolean isValidSettingKey(String key) {
        // A switch on a String throws NullPointerException for a null key, so key must not be
        // null.
        switch (key) {
            case KEY_DESKTOP:
            case KEY_PERSONAL:
            case KEY_NOTIFICATION_STATUS_BAR:
            case KEY_ASSIST:
                return true;
            default:
                return false;
        }
    }
}
