/*
 * Opens the system Wi-Fi settings screen from any context. A missing screen is logged rather than
 * thrown, so callers need no handling.
 */
package com.meizu.desktopbackup.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.meizu.cloud.log.Logger;

/**
 * 打开网络(WLAN)设置界面
 */
public class NetworkSettingsHelper {
    private static final String TAG = "NetworkSettingsHelper";

    public static void openNetworkSettings(Context context) {
        openNetworkSettings(context, false);
    }

    /**
     * backupMode is the screen's backup/setup mode (launched with extra "backup"); the Wi-Fi
     * settings screen is the same in both modes. A context that is not an activity starts it in a
     * new task.
     */
    public static void openNetworkSettings(Context context, boolean backupMode) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (!(context instanceof Activity)) {
            // Starting an activity from outside an activity context requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no network settings screen, backupMode = " + backupMode);
        }
    }
}
