/*
 * Reports whether a global system setting for night mode is switched on.
 */
package com.meizu.desktopbackup.util;

import android.content.Context;
import android.provider.Settings;

public class NightModeUtils {

    public static boolean isNightModeOn(Context context) {
        // A missing setting reads as 0; only the value 1 counts as on.
        return Settings.Global.getInt(context.getContentResolver(), "flymelab_flyme_night_mode", 0) == 1;
    }

}
