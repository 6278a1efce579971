// Stand-in for the maker's UI library (com.meizu.common): its time formatting helper.
package com.meizu.common.util;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeUtils {
    /**
     * Date with year and time, in the device's locale. The app only passes type 5, so the type is
     * not looked at.
     */
    public static String formatTime(Context context, long timeMillis, int type) {
        return DateUtils.formatDateTime(context, timeMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}
