/*
 * Builds and sends usage-statistics records: a page name, optionally an event name and string
 * properties, then one of three post calls. A tracker is created through a static factory that
 * fixes the page name, filled through chained setters, and then posted. Each post call catches any
 * exception from its call on i.a() and logs it, so posting never throws into the caller.
 */
package com.meizu.desktopbackup.statistics;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;

import com.meizu.cloud.log.Logger;
import com.meizu.statsapp.v3.i;

import java.util.LinkedHashMap;
import java.util.Map;

public class UsageTracker {
    public static final String EVENT_CHANGE_WLAN_BACKUP_SETTING = "ChangeWlanBackupSetting";

    public static final String EVENT_DO_BACKUP = "DoBackup";
    public static final String EVENT_DO_AUTO_BACKUP = "DoAutoBackup";
    public static final String EVENT_CANCEL_BACKUP = "CancelBackup";
    public static final String EVENT_REPORT_BACKUP_RESULT = "ReportBackupResult";
    public static final String EVENT_REPORT_AUTO_BACKUP_RESULT = "ReportAutoBackupResult";
    public static final String EVENT_RETRY_BACKUP = "RetryBackup";

    public static final String EVENT_DO_RESTORE = "DoRestore";
    public static final String EVENT_CANCEL_RESTORE = "CancelRestore";
    public static final String EVENT_PAUSE_RESTORE = "PauseRestore";
    public static final String EVENT_RESUME_RESTORE = "ResumeRestore";
    public static final String EVENT_RETRY_RESTORE = "RetryRestore";
    public static final String EVENT_REPORT_RESTORE_RESULT = "ReportRestoreResult";

    public static final String KEY_RESULT = "result";
    public static final String KEY_ERROR_MESSAGE = "ErrorMessage";
    public static final String KEY_AUTO_SWITCH = "autoSwitch";

    public interface BoolValues {
        String TRUE_VALUE = "true";
        String FALSE_VALUE = "false";
    }

    private static final String TAG = "UsageEvent";

    private static final String APP_PREFIX = "DesktopBackup";
    private String eventName;
    private String pageName;
    private Map<String, String> properties;

    private UsageTracker(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Page names from these factories are "DesktopBackup/" plus the simple class name, e.g. an
     * activity class MainActivity gives "DesktopBackup/MainActivity"; an anonymous class has an
     * empty simple name and gives "DesktopBackup/".
     */
    public static UsageTracker forActivity(Activity activity) {
        return new UsageTracker(APP_PREFIX + "/" +activity.getClass().getSimpleName());
    }

    public static UsageTracker forPage(String customizedPageName) {
        return new UsageTracker(APP_PREFIX + "/" +customizedPageName);
    }

    public static UsageTracker forFragment(Fragment fragment) {
        return new UsageTracker(APP_PREFIX + "/" +fragment.getClass().getSimpleName());
    }

    public static UsageTracker forSupportFragment(android.support.v4.app.Fragment fragment) {
        return new UsageTracker(APP_PREFIX + "/" +fragment.getClass().getSimpleName());
    }

    public static UsageTracker forService(Service service) {
        return new UsageTracker(APP_PREFIX + "/" +service.getClass().getSimpleName());
    }

    /**
     * Uses the name as given, without the DesktopBackup prefix the other factories add.
     */
    public static UsageTracker forRawName(String rawName) {
        return new UsageTracker(rawName);
    }

    /**
     * eventName stays null unless this is called before postEvent.
     */
    public UsageTracker setEventName(String action) {
        this.eventName = action;
        return this;
    }

    /**
     * The map is created on the first property, so a tracker without properties posts null;
     * LinkedHashMap keeps insertion order, and a repeated key replaces the earlier value.
     */
    public UsageTracker putProperty(String key, String value) {
        if(this.properties == null) {
            this.properties = new LinkedHashMap<String, String>();
        }

        this.properties.put(key, value);
        return this;
    }

    // 上报应用内行为事件
    public void postEvent() {
        try {
            // properties may be null here when no property was put.
            i.a().a(eventName, pageName, this.properties);
        } catch(Exception e) {
            Logger.info(TAG, "usage event crash, exception = " + e);
        }

        // The debug line is written after the attempt, whether it went through or its exception
        // was caught above.
        Logger.debug(TAG, "postEvent, eventName = " + eventName + ", pageName = " + pageName
                + ", properties = " + (this.properties == null ? null : this.properties.toString()));
    }

    // 类似于 #onResume，页面开始访问时上报
    public void postPageStart() {
        // Unlike postEvent, the page calls log before the attempt. Using one tracker for both
        // start and stop makes both report the same page name.
        Logger.debug(TAG, "postPageStart, pageName = " + this.pageName);
        try {
            i.a().a(this.pageName);
        } catch(Exception e) {
            Logger.info(TAG, "usage event crash, exception = " + e);
        }
    }

    // 类似于 #onPause，页面结束访问时上报
    public void postPageStop() {
        Logger.debug(TAG, "postPageStop, pageName = " + this.pageName);
        try {
            i.a().b(this.pageName);
        } catch(Exception e) {
            Logger.info(TAG, "usage event crash, exception = " + e);
        }
    }
}
