/*
 * Backs up selected device settings as text and writes them back on restore. The export methods
 * read each value through SettingsProxy, or through NotificationReflector for per-app notification
 * state, wrap it in an entry, and return the list's toString. The import methods parse that text
 * with Gson into entry lists. Each SettingsEntry pairs a key, a string value and a namespace
 * number, and an entry is written only if the whitelist from importableSettings lists its key
 * under that same namespace. importSettings also sends the large-launcher-icon value to
 * BackupPrefs and toggles mz_smart_touch_change after restoring the smart-touch switch.
 */
package com.meizu.desktopbackup.settings;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.desktopbackup.compontent.MzSettingsHelper;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.helper.BackupPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and no state is kept between calls; each import call rebuilds the
 * whitelist map from scratch.
 */
public class SettingsBackupHelper {
    private static final String TAG = "SettingsBackupHelper";
    /**
     * Raw setting names. Most pass through MzSettingsHelper.resolveSystemKey, resolveSecureKey or
     * resolveGlobalKey before every read, write and whitelist lookup, so export, whitelist and
     * import must resolve a given constant the same way or the keys stop matching. The two
     * notification-interception names, FORCE_QUICK_REPLY_KEY, LOCKSCREEN_MUSIC_KEY and
     * SMART_TOUCH_CHANGE_KEY are used as written.
     */
    private static final String NOTIFICATION_INTERCEPTION_SHOW_NUMBER_KEY =
            "flyme_notification_interception_show_number";
    private static final String NOTIFICATION_INTERCEPTION_AUTO_CLEAR_KEY =
            "flyme_notification_interception_auto_clear";
    private static final String LOCK_SCREEN_SHOW_NOTIFICATIONS_KEY =
            "LOCK_SCREEN_SHOW_NOTIFICATIONS";
    private static final String LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS_KEY =
            "LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS";
    private static final String SHOWS_NOTIFICATION_ON_LAUNCHER_KEY =
            "MZ_SHOWS_NOTIFICATION_ON_LAUNCHER";
    private static final String NOTIFICATION_WAKEUP_SCREEN_KEY =
            "NOTIFICATION_WAKEUP_SCREEN";
    private static final String LOCKSCREEN_PULL_NOTIFICATIONBAR_KEY =
            "LOCKSCREEN_PULL_NOTIFICATIONBAR";
    private static final String BUBBLE_NOTIFICATION_KEY =
            "MZ_BUBBLE_NOTIFICATION";
    private static final String CURRENT_NETWORK_SPEED_KEY =
            "MZ_CURRENT_NETWROK_SPEED";
    private static final String STATUS_BAR_TINT_KEY =
            "MZ_STATUS_BAR_TINT";
    private static final String STATUSBAR_BATTERY_PERCENT_KEY =
            "STATUSBAR_BATTERY_PERCENT";
    private static final String FORCE_QUICK_REPLY_KEY =
            "mz_force_quick_reply";
    private static final String LOCKSCREEN_MUSIC_KEY =
            "lockscreen_music";
    private static final String LOCKSCREEN_LUNAR_CALENDAR_KEY =
            "LOCKSCREEN_SHOW_LUNAR_CALENDER";
    /**
     * The two home-slide names are the only keys resolved with resolveGlobalKey and the only ones
     * stored under namespace 2.
     */
    private static final String HOME_SLIDE_DTU_KEY = "HOME_SLIDE_DTU";
    private static final String HOME_SLIDE_RTL_KEY = "HOME_SLIDE_RTL";
    private static final String QUICK_WAKEUP_SWITCH_KEY = "MZ_QUICK_WAKEUP_SWITCH";
    private static final String QUICK_WAKEUP_DOUBLE_CLICK_KEY =
            "MZ_QUICK_WAKEUP_DOUBLE_CLICK";
    private static final String QUICK_WAKEUP_SLIDE_UP_KEY = "MZ_QUICK_WAKEUP_SLIDE_UP";
    private static final String QUICK_WAKEUP_SLIDE_DOWN_KEY = "MZ_QUICK_WAKEUP_SLIDE_DOWN";
    private static final String QUICK_WAKEUP_SLIDE_LEFT_RIGHT_KEY =
            "MZ_QUICK_WAKEUP_SLIDE_LEFT_RIGHT";
    private static final String QUICK_WAKEUP_DRAW_C_KEY = "MZ_QUICK_WAKEUP_DRAW_C";
    /**
     * Each PACKAGE_DETAIL key is exported with getStringSetting instead of getIntSetting, so its
     * entry holds the stored text rather than a number.
     */
    private static final String QUICK_WAKEUP_DRAW_C_PACKAGE_DETAIL_KEY =
            "MZ_QUICK_WAKEUP_DRAW_C_PACKAGE_DETAIL";
    private static final String QUICK_WAKEUP_DRAW_E_KEY = "MZ_QUICK_WAKEUP_DRAW_E";
    private static final String QUICK_WAKEUP_DRAW_E_PACKAGE_DETAIL_KEY =
            "MZ_QUICK_WAKEUP_DRAW_E_PACKAGE_DETAIL";
    private static final String QUICK_WAKEUP_DRAW_M_KEY = "MZ_QUICK_WAKEUP_DRAW_M";
    private static final String QUICK_WAKEUP_DRAW_M_PACKAGE_DETAIL_KEY =
            "MZ_QUICK_WAKEUP_DRAW_M_PACKAGE_DETAIL";
    private static final String QUICK_WAKEUP_DRAW_O_KEY = "MZ_QUICK_WAKEUP_DRAW_O";
    private static final String QUICK_WAKEUP_DRAW_O_PACKAGE_DETAIL_KEY =
            "MZ_QUICK_WAKEUP_DRAW_O_PACKAGE_DETAIL";
    private static final String QUICK_WAKEUP_DRAW_S_KEY = "MZ_QUICK_WAKEUP_DRAW_S";
    private static final String QUICK_WAKEUP_DRAW_S_PACKAGE_DETAIL_KEY =
            "MZ_QUICK_WAKEUP_DRAW_S_PACKAGE_DETAIL";
    private static final String QUICK_WAKEUP_DRAW_V_KEY = "MZ_QUICK_WAKEUP_DRAW_V";
    private static final String QUICK_WAKEUP_DRAW_V_PACKAGE_DETAIL_KEY =
            "MZ_QUICK_WAKEUP_DRAW_V_PACKAGE_DETAIL";
    private static final String QUICK_WAKEUP_DRAW_W_KEY = "MZ_QUICK_WAKEUP_DRAW_W";
    private static final String QUICK_WAKEUP_DRAW_W_PACKAGE_DETAIL_KEY =
            "MZ_QUICK_WAKEUP_DRAW_W_PACKAGE_DETAIL";
    private static final String QUICK_WAKEUP_DRAW_Z_KEY = "MZ_QUICK_WAKEUP_DRAW_Z";
    private static final String QUICK_WAKEUP_DRAW_Z_PACKAGE_DETAIL_KEY =
            "MZ_QUICK_WAKEUP_DRAW_Z_PACKAGE_DETAIL";
    /**
     * The smart-touch names are exported by exportQuickWakeupSettings, not exportGeneralSettings.
     * Restoring SMART_TOUCH_SWITCH_KEY through importSettings also toggles SMART_TOUCH_CHANGE_KEY.
     */
    private static final String SMART_TOUCH_SWITCH_KEY = "MZ_SMART_TOUCH_SWITCH";
    private static final String SMART_TOUCH_BEHAVIOR_ALPHA_KEY = "MZ_SMART_TOUCH_BEHAVIOR_ALPHA";
    private static final String SMART_TOUCH_BEHAVIOR_CLICK_KEY = "MZ_SMART_TOUCH_BEHAVIOR_CLICK";
    private static final String SMART_TOUCH_BEHAVIOR_DOUBLECLICK_KEY = "MZ_SMART_TOUCH_BEHAVIOR_DOUBLECLICK";
    private static final String SMART_TOUCH_BEHAVIOR_LONG_KEY = "MZ_SMART_TOUCH_BEHAVIOR_LONG";
    private static final String SMART_TOUCH_BEHAVIOR_UP_KEY = "MZ_SMART_TOUCH_BEHAVIOR_UP";
    private static final String SMART_TOUCH_BEHAVIOR_DOWN_KEY = "MZ_SMART_TOUCH_BEHAVIOR_DOWN";
    private static final String SMART_TOUCH_BEHAVIOR_LEFTRIGHT_KEY = "MZ_SMART_TOUCH_BEHAVIOR_LEFTRIGHT";
    /**
     * Never exported and not in the whitelist, so an entry carrying it is never imported. Only
     * importSettings touches it: it reads the value from Settings.System and writes back the
     * inverse.
     */
    private static final String SMART_TOUCH_CHANGE_KEY = "mz_smart_touch_change";
    private static final String CLASSIC_MODE_KEY = "CLASSIC_MODE";
    /**
     * importSettings stores this value with BackupPrefs.setBossIcon instead of writing the
     * setting. setLargeLauncherIcon is the method here that writes the setting itself.
     */
    private static final String LARGE_LAUNCHER_ICON_KEY = "MZ_LARGE_LAUNCHER_ICON";
    private static final String BOTTOM_BUTTON_STYLE_PHONE_KEY = "BOTTOM_BUTTON_STYLE_PHONE";
    private static final String CLASSIC_MODE_SMS_KEY = "CLASSIC_MODE_SMS";
    private static final String CLASSIC_MODE_CLOCK_KEY = "CLASSIC_MODE_CLOCK";
    private static final String CLASSIC_MODE_EMAIL_KEY = "CLASSIC_MODE_EMAIL";
    private static final String CLASSIC_MODE_CALENDAR_KEY = "CLASSIC_MODE_CALENDAR";
    private static final String CLASSIC_MODE_MEMOS_KEY = "CLASSIC_MODE_MEMOS";
    private static final String SHOW_VOLUME_KEY = "MZ_SHOW_VOLUME";
    private static final String SHOW_ALARM_KEY = "MZ_SHOW_ALARM";
    private static final String SHOW_HEADSET_KEY = "MZ_SHOW_HEADSET";
    private static final String SHOW_HD_KEY = "MZ_SHOW_HD";

    /**
     * Per-app notification flag values. importNotificationSettings treats -1 as "no backup value"
     * and turns the enable and remind switches on only for ENABLED_FLAG. For heads-up it maps
     * ENABLED_FLAG - 1, which equals DEFAULT_NOTIFICATION_FLAG (0), to DEFAULT and ENABLED_FLAG to
     * VISIBILITY.
     */
    public static final int DEFAULT_NOTIFICATION_FLAG = 0;
    public static final int ENABLED_FLAG = 1;
    public static final int DISABLED_FLAG = 2;

    /**
     * Builds the import whitelist, mapping each key to the namespace number its entry must carry.
     * The groups mirror what the export methods record: unresolved names and resolveSystemKey
     * names map to 0, resolveSecureKey names to 1, and resolveGlobalKey names to 2. A key that is
     * exported but not listed here is dropped on import, and so is a listed key that arrives with
     * a different namespace number.
     */
    private static Map<String, Integer> importableSettings() {
        Map<String, Integer> keys = new HashMap<>();
        // These four names are stored unresolved, matching the raw keys the export writes into
        // their entries.
        for (String key : new String[]{NOTIFICATION_INTERCEPTION_SHOW_NUMBER_KEY,
                NOTIFICATION_INTERCEPTION_AUTO_CLEAR_KEY, FORCE_QUICK_REPLY_KEY, LOCKSCREEN_MUSIC_KEY}) {
            keys.put(key, 0);
        }
        for (String key : new String[]{LOCK_SCREEN_SHOW_NOTIFICATIONS_KEY,
                LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS_KEY}) {
            keys.put(MzSettingsHelper.resolveSecureKey(key), 1);
        }
        for (String key : new String[]{HOME_SLIDE_DTU_KEY, HOME_SLIDE_RTL_KEY}) {
            keys.put(MzSettingsHelper.resolveGlobalKey(key), 2);
        }
        // Every resolveSystemKey name that either export method records is listed here under
        // namespace 0, including the string-valued PACKAGE_DETAIL keys.
        for (String key : new String[]{SHOWS_NOTIFICATION_ON_LAUNCHER_KEY,
                NOTIFICATION_WAKEUP_SCREEN_KEY, LOCKSCREEN_PULL_NOTIFICATIONBAR_KEY,
                CURRENT_NETWORK_SPEED_KEY, STATUS_BAR_TINT_KEY, STATUSBAR_BATTERY_PERCENT_KEY,
                BUBBLE_NOTIFICATION_KEY, LOCKSCREEN_LUNAR_CALENDAR_KEY, SHOW_VOLUME_KEY,
                SHOW_ALARM_KEY, SHOW_HEADSET_KEY, SHOW_HD_KEY,
                QUICK_WAKEUP_SWITCH_KEY, QUICK_WAKEUP_DOUBLE_CLICK_KEY, QUICK_WAKEUP_SLIDE_UP_KEY,
                QUICK_WAKEUP_SLIDE_DOWN_KEY, QUICK_WAKEUP_SLIDE_LEFT_RIGHT_KEY,
                QUICK_WAKEUP_DRAW_C_KEY, QUICK_WAKEUP_DRAW_E_KEY, QUICK_WAKEUP_DRAW_M_KEY,
                QUICK_WAKEUP_DRAW_O_KEY, QUICK_WAKEUP_DRAW_S_KEY, QUICK_WAKEUP_DRAW_V_KEY,
                QUICK_WAKEUP_DRAW_W_KEY, QUICK_WAKEUP_DRAW_Z_KEY,
                QUICK_WAKEUP_DRAW_C_PACKAGE_DETAIL_KEY, QUICK_WAKEUP_DRAW_E_PACKAGE_DETAIL_KEY,
                QUICK_WAKEUP_DRAW_M_PACKAGE_DETAIL_KEY, QUICK_WAKEUP_DRAW_O_PACKAGE_DETAIL_KEY,
                QUICK_WAKEUP_DRAW_S_PACKAGE_DETAIL_KEY, QUICK_WAKEUP_DRAW_V_PACKAGE_DETAIL_KEY,
                QUICK_WAKEUP_DRAW_W_PACKAGE_DETAIL_KEY, QUICK_WAKEUP_DRAW_Z_PACKAGE_DETAIL_KEY,
                SMART_TOUCH_SWITCH_KEY, SMART_TOUCH_BEHAVIOR_ALPHA_KEY, SMART_TOUCH_BEHAVIOR_CLICK_KEY,
                SMART_TOUCH_BEHAVIOR_DOUBLECLICK_KEY, SMART_TOUCH_BEHAVIOR_LONG_KEY,
                SMART_TOUCH_BEHAVIOR_UP_KEY, SMART_TOUCH_BEHAVIOR_DOWN_KEY,
                SMART_TOUCH_BEHAVIOR_LEFTRIGHT_KEY, CLASSIC_MODE_KEY, LARGE_LAUNCHER_ICON_KEY,
                BOTTOM_BUTTON_STYLE_PHONE_KEY, CLASSIC_MODE_SMS_KEY, CLASSIC_MODE_CLOCK_KEY,
                CLASSIC_MODE_EMAIL_KEY, CLASSIC_MODE_CALENDAR_KEY, CLASSIC_MODE_MEMOS_KEY}) {
            // HashMap.put replaces an earlier value, so if two resolved names ever coincided, the
            // namespace from the later group would win.
            keys.put(MzSettingsHelper.resolveSystemKey(key), 0);
        }
        return keys;
    }

    /**
     * Accepts an entry only when the entry and its key are non-null and the whitelist maps the key
     * to exactly the entry's namespace. Example: a resolved LOCK_SCREEN_SHOW_NOTIFICATIONS_KEY
     * entry with namespace 1 passes. The same key with namespace 0, or any unlisted key, returns
     * false and the entry is skipped.
     */
    private static boolean isImportable(Map<String, Integer> keys, SettingsEntry entry) {
        if (entry == null || entry.key == null) {
            return false;
        }
        // get returns null for keys not in the whitelist, and the null check rejects them before
        // the namespaces are compared.
        Integer namespace = keys.get(entry.key);
        return namespace != null && namespace == entry.namespace;
    }

    /**
     * Reads the general settings and returns them as the string form of a list of SettingsEntry.
     * Each entry records the key exactly as read (raw, or after resolveSecureKey or
     * resolveSystemKey), the value as a decimal string from String.valueOf, and a namespace
     * number. The fourth argument of every getIntSetting call here equals that entry's namespace,
     * and every key is in the whitelist under that number, so every entry produced passes
     * isImportable.
     */
    public static String exportGeneralSettings(Context context) {
        List<SettingsEntry> settings = new ArrayList<>();
        // Raw key with namespace 0. The whitelist lists this name unresolved, so resolving it here
        // would need the same change in importableSettings.
        settings.add(new SettingsEntry(NOTIFICATION_INTERCEPTION_SHOW_NUMBER_KEY,
                String.valueOf(SettingsProxy.getIntSetting(context,
                        NOTIFICATION_INTERCEPTION_SHOW_NUMBER_KEY, 1,
                        0)),
                0));
        // The third argument comes from FlymeSettingsHolder: a value of true gives 0 and false
        // gives 1. The value must be a non-null Boolean. Any other object fails the cast with
        // ClassCastException, and null fails unboxing with NullPointerException, which aborts the
        // whole export.
        settings.add(new SettingsEntry(NOTIFICATION_INTERCEPTION_AUTO_CLEAR_KEY,
                String.valueOf(SettingsProxy.getIntSetting(context,
                        NOTIFICATION_INTERCEPTION_AUTO_CLEAR_KEY,
                        ((Boolean) com.meizu.support.FlymeSettingsHolder.getInstance().value)
                                .booleanValue() ? 0 : 1,
                        0)),
                0));
        // Secure-table keys are recorded with namespace 1, the number importableSettings pairs
        // with resolveSecureKey names. The key and the read use the same resolved name, so the
        // entry matches its whitelist entry.
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSecureKey(LOCK_SCREEN_SHOW_NOTIFICATIONS_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSecureKey(LOCK_SCREEN_SHOW_NOTIFICATIONS_KEY),
                        0, 1)),
                1));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSecureKey(LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSecureKey(LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS_KEY),
                        0, 1)),
                1));
        // From here the resolved system keys follow one pattern with namespace 0. Among them,
        // BUBBLE_NOTIFICATION_KEY, LOCKSCREEN_LUNAR_CALENDAR_KEY and the four SHOW_ keys pass 1 as
        // the third argument and the rest pass 0.
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SHOWS_NOTIFICATION_ON_LAUNCHER_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SHOWS_NOTIFICATION_ON_LAUNCHER_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(NOTIFICATION_WAKEUP_SCREEN_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(NOTIFICATION_WAKEUP_SCREEN_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(LOCKSCREEN_PULL_NOTIFICATIONBAR_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(LOCKSCREEN_PULL_NOTIFICATIONBAR_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(CURRENT_NETWORK_SPEED_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(CURRENT_NETWORK_SPEED_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(STATUS_BAR_TINT_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(STATUS_BAR_TINT_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(STATUSBAR_BATTERY_PERCENT_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(STATUSBAR_BATTERY_PERCENT_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(BUBBLE_NOTIFICATION_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(BUBBLE_NOTIFICATION_KEY),
                        1, 0)),
                0));
        // A raw key, like the notification-interception pair. The whitelist holds
        // FORCE_QUICK_REPLY_KEY and LOCKSCREEN_MUSIC_KEY unresolved under namespace 0.
        settings.add(new SettingsEntry(FORCE_QUICK_REPLY_KEY,
                String.valueOf(SettingsProxy.getIntSetting(context,
                        FORCE_QUICK_REPLY_KEY,
                        1, 0)),
                0));
        settings.add(new SettingsEntry(LOCKSCREEN_MUSIC_KEY,
                String.valueOf(SettingsProxy.getIntSetting(context,
                        LOCKSCREEN_MUSIC_KEY, 1, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(LOCKSCREEN_LUNAR_CALENDAR_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(LOCKSCREEN_LUNAR_CALENDAR_KEY),
                        1, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SHOW_VOLUME_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SHOW_VOLUME_KEY),
                        1, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SHOW_ALARM_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SHOW_ALARM_KEY),
                        1, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SHOW_HEADSET_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SHOW_HEADSET_KEY),
                        1, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SHOW_HD_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SHOW_HD_KEY),
                        1, 0)),
                0));
        // List.toString joins each element's toString into the form "[e1, e2, ...]". The import
        // methods parse this text with Gson as a JSON array of SettingsEntry. A round trip
        // therefore needs SettingsEntry.toString to produce a JSON object holding the key, value
        // and namespace fields.
        return settings.toString();
    }

    /**
     * Snapshots per-app notification state for every ResolveInfo returned by
     * AppIconProvider.queryApps. The enable, heads-up and remind flags read through
     * NotificationReflector become one NotificationManagementEntry per ResolveInfo. An empty app
     * list yields "[]", which importNotificationSettings parses to an empty list and answers with
     * true without writing anything.
     */
    public static String exportNotificationSettings(Context context) {
        List<NotificationManagementEntry> settings = new ArrayList<>();
        // The backup covers only the packages in this list at call time; packages not returned
        // here get no entry.
        List<ResolveInfo> apps = AppIconProvider.queryApps(context);
        for (ResolveInfo info : apps) {
            // Only the package name is kept. If the query returns several activities of one
            // package, that package gets one entry per activity, and import applies the same flags
            // repeatedly.
            String pkg = info.activityInfo.packageName;
            int enable = NotificationReflector.getNotificationEnableFlag(context, pkg);
            int popup = NotificationReflector.getHeadUpVisibilityFlag(context, pkg);
            int remind = NotificationReflector.getRemindEnableFlag(context, pkg);
            settings.add(new NotificationManagementEntry(pkg, enable, popup, remind));
        }
        // As with the general export, reading this back needs NotificationManagementEntry.toString
        // to produce JSON that Gson can map onto pkgName and the three flag fields.
        return settings.toString();
    }

    /**
     * Exports the home-slide, quick-wakeup, smart-touch, classic-mode, launcher-icon and
     * bottom-button settings, plus the eight draw-gesture package details, in the same
     * SettingsEntry format as exportGeneralSettings. Every key recorded here is in the whitelist
     * under the same namespace. The order of entries has no effect on import, because each entry
     * is checked and written on its own.
     */
    public static String exportQuickWakeupSettings(final Context context) {
        List<SettingsEntry> settings = new ArrayList<>();
        // The two home-slide keys are the only global-table entries. They are resolved with
        // resolveGlobalKey, read with 2 as the fourth argument and recorded with namespace 2. DTU
        // passes 1 as the third argument and RTL passes 0.
        settings.add(new SettingsEntry(MzSettingsHelper.resolveGlobalKey(HOME_SLIDE_DTU_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveGlobalKey(HOME_SLIDE_DTU_KEY),
                        1, 2)),
                2));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveGlobalKey(HOME_SLIDE_RTL_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveGlobalKey(HOME_SLIDE_RTL_KEY),
                        0, 2)),
                2));
        // Each remaining integer entry is a resolved system key, recorded with namespace 0 and
        // read with 0 as both trailing getIntSetting arguments.
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_SWITCH_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_SWITCH_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DOUBLE_CLICK_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DOUBLE_CLICK_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_SLIDE_UP_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_SLIDE_UP_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_SLIDE_DOWN_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_SLIDE_DOWN_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_SLIDE_LEFT_RIGHT_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_SLIDE_LEFT_RIGHT_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_C_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_C_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_E_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_E_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_M_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_M_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_O_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_O_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_S_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_S_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_V_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_V_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_W_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_W_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_Z_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_Z_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_ALPHA_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_ALPHA_KEY),
                        0, 0)),
                0));
        // Exported like its neighbours. The extra toggle of SMART_TOUCH_CHANGE_KEY happens only
        // when importSettings restores this entry.
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_SWITCH_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SMART_TOUCH_SWITCH_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_CLICK_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_CLICK_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_DOUBLECLICK_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_DOUBLECLICK_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_LONG_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_LONG_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_UP_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_UP_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_DOWN_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_DOWN_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_LEFTRIGHT_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(SMART_TOUCH_BEHAVIOR_LEFTRIGHT_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_KEY),
                        0, 0)),
                0));
        // importSettings sends this value to BackupPrefs.setBossIcon instead of writing it back,
        // while importGeneralSettings writes it as an ordinary system setting.
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(LARGE_LAUNCHER_ICON_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(LARGE_LAUNCHER_ICON_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(BOTTOM_BUTTON_STYLE_PHONE_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(BOTTOM_BUTTON_STYLE_PHONE_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_SMS_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_SMS_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_CLOCK_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_CLOCK_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_EMAIL_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_EMAIL_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_CALENDAR_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_CALENDAR_KEY),
                        0, 0)),
                0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_MEMOS_KEY),
                String.valueOf(SettingsProxy.getIntSetting(context,
                        MzSettingsHelper.resolveSystemKey(CLASSIC_MODE_MEMOS_KEY),
                        0, 0)),
                0));

        // Package-detail values keep the raw string returned by getStringSetting rather than a
        // String.valueOf conversion. The call's last argument matches the entry's namespace 0.
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_C_PACKAGE_DETAIL_KEY),
                SettingsProxy.getStringSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_C_PACKAGE_DETAIL_KEY),
                        0), 0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_E_PACKAGE_DETAIL_KEY),
                SettingsProxy.getStringSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_E_PACKAGE_DETAIL_KEY),
                        0), 0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_M_PACKAGE_DETAIL_KEY),
                SettingsProxy.getStringSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_M_PACKAGE_DETAIL_KEY),
                        0), 0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_O_PACKAGE_DETAIL_KEY),
                SettingsProxy.getStringSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_O_PACKAGE_DETAIL_KEY),
                        0), 0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_S_PACKAGE_DETAIL_KEY),
                SettingsProxy.getStringSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_S_PACKAGE_DETAIL_KEY),
                        0), 0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_V_PACKAGE_DETAIL_KEY),
                SettingsProxy.getStringSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_V_PACKAGE_DETAIL_KEY),
                        0), 0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_W_PACKAGE_DETAIL_KEY),
                SettingsProxy.getStringSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_W_PACKAGE_DETAIL_KEY),
                        0), 0));
        settings.add(new SettingsEntry(MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_Z_PACKAGE_DETAIL_KEY),
                SettingsProxy.getStringSetting(context,
                        MzSettingsHelper.resolveSystemKey(QUICK_WAKEUP_DRAW_Z_PACKAGE_DETAIL_KEY),
                        0), 0));

        return settings.toString();
    }

    /**
     * 批量写入设置，解析结果为空时返回 false
     */
    public static boolean importGeneralSettings(Context context, String value) {
        // Parses value as a JSON array of SettingsEntry. The anonymous TypeToken subclass keeps
        // the generic element type, so Gson builds SettingsEntry objects rather than maps.
        // Malformed JSON is not caught here; Gson's JsonSyntaxException propagates to the caller.
        Gson gson = new Gson();
        List<SettingsEntry> settings =
                gson.fromJson(value, new TypeToken<List<SettingsEntry>>() {
                }.getType());
        // Gson returns null for null or empty input, and this is the only path that returns false.
        // A list whose entries are all rejected still returns true.
        if (settings == null) {
            return false;
        }
        Map<String, Integer> keys = importableSettings();
        // This loop has no special cases, unlike importSettings. LARGE_LAUNCHER_ICON is written as
        // a normal system setting, and SMART_TOUCH_CHANGE_KEY is not toggled.
        for (SettingsEntry entry : settings) {
            if (!isImportable(keys, entry)) {
                continue;
            }
            // The value string goes to putSetting unchanged, together with the namespace the
            // whitelist just confirmed.
            SettingsProxy.putSetting(context, entry.key, entry.value, entry.namespace);
        }
        return true;
    }

    /**
     * Restores per-app notification flags from the output of exportNotificationSettings. Entries
     * are not checked against any whitelist or against installed packages, and each flag other
     * than -1 is applied through NotificationReflector. Returns false only when Gson yields null
     * for null or empty input.
     */
    public static boolean importNotificationSettings(Context context, String value) {
        Gson gson = new Gson();
        List<NotificationManagementEntry> settings =
                gson.fromJson(value, new TypeToken<List<NotificationManagementEntry>>() {
                }.getType());
        if (settings == null) {
            return false;
        }
        // -1 表示该项没有备份值，跳过
        for (NotificationManagementEntry entry : settings) {
            // Any value other than ENABLED_FLAG, such as 0 or DISABLED_FLAG (2), disables
            // notifications for the package. Example: flags (2, 2, 0) disable notifications, leave
            // heads-up untouched and turn reminders off.
            if (entry.notificationEnableFlag != -1) {
                NotificationReflector.setNotificationEnabled(context, entry.pkgName,
                        entry.notificationEnableFlag == ENABLED_FLAG);
            }
            if (entry.headUpVisibilityFlag != -1) {
                // ENABLED_FLAG - 1 is 0, the same as DEFAULT_NOTIFICATION_FLAG, and restores
                // DEFAULT visibility; 1 restores VISIBILITY. Any other value, including
                // DISABLED_FLAG, falls through both branches and leaves heads-up visibility as it
                // is.
                if (entry.headUpVisibilityFlag == ENABLED_FLAG - 1) {
                    NotificationReflector.setHeadUpVisibility(context, entry.pkgName,
                            NotificationReflector.HeadsUpVisibility.DEFAULT);
                } else if (entry.headUpVisibilityFlag == ENABLED_FLAG) {
                    NotificationReflector.setHeadUpVisibility(context, entry.pkgName,
                            NotificationReflector.HeadsUpVisibility.VISIBILITY);
                }
            }
            // Same rule as the enable flag: 1 turns reminders on, and every other value except -1
            // turns them off.
            if (entry.remindEnableFlag != -1) {
                NotificationReflector.setRemindEnabled(context, entry.pkgName, entry.remindEnableFlag == ENABLED_FLAG);
            }
        }
        // Returns true even if the list was empty or every flag was -1.
        return true;
    }

    /**
     * 恢复设置，MZ_LARGE_LAUNCHER_ICON 交由 BackupPrefs 处理
     */
    public static void importSettings(Context context, String value) {
        // Same Gson parsing as importGeneralSettings, but the result is not null-checked. A null
        // or empty value makes the loop throw NullPointerException, so callers must pass a
        // non-empty backup string.
        Gson gson = new Gson();
        List<SettingsEntry> settings =
                gson.fromJson(value, new TypeToken<List<SettingsEntry>>() {
                }.getType());
        // The whitelist is rebuilt on each call. Entries with unlisted keys or a mismatched
        // namespace are skipped exactly as in importGeneralSettings.
        Map<String, Integer> keys = importableSettings();
        for (SettingsEntry entry : settings) {
            if (!isImportable(keys, entry)) {
                continue;
            }
            String key = entry.key;
            String v = entry.value;
            int namespace = entry.namespace;

            // The comparison uses the resolved name because entries carry resolved keys. v must
            // parse as a decimal int: Integer.valueOf throws NumberFormatException for null or
            // non-numeric text. That ends the import, leaving earlier entries written and later
            // ones unwritten.
            if (key.equals(MzSettingsHelper.resolveSystemKey(LARGE_LAUNCHER_ICON_KEY))) {
                BackupPrefs.setBossIcon(context, Integer.valueOf(v));
                continue;
            }
            // Every other whitelisted entry is written as-is.
            SettingsProxy.putSetting(context, key, v, namespace);
            // After the switch value is written, SMART_TOUCH_CHANGE_KEY is inverted on every
            // restore of this entry, whether or not the switch value changed. Example: a stored 0
            // (or an absent value, read as 0) becomes 1, and the next restore turns it back to 0.
            if (key.equals(MzSettingsHelper.resolveSystemKey(SMART_TOUCH_SWITCH_KEY))) {
                // 翻转 mz_smart_touch_change 的值
                int current = Settings.System.getInt(
                        context.getContentResolver(), SMART_TOUCH_CHANGE_KEY, 0);
                int flipped = (current == 0) ? 1 : 0;
                // The read goes straight to Settings.System, while the write uses SettingsProxy
                // with namespace 0, the number this class pairs with system-table keys. Both use
                // the raw, unresolved name.
                SettingsProxy.putSetting(context,
                        SMART_TOUCH_CHANGE_KEY, String.valueOf(flipped),
                        0);
            }
        }
    }

    /**
     * Writes the launcher-icon value as its decimal string to the resolved system key with
     * namespace 0. This is the same key that importSettings sends to BackupPrefs instead of
     * writing it.
     */
    public static void setLargeLauncherIcon(Context context, int value) {
        SettingsProxy.putSetting(context, MzSettingsHelper.resolveSystemKey(LARGE_LAUNCHER_ICON_KEY),
                String.valueOf(value), 0);
    }
}
