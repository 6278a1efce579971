/*
 * Reads and writes Android system settings for the current user. It calls the hidden per-user
 * methods of Settings.System, Secure or Global through reflection, and the table number picks the
 * class: 0 for System, 1 for Secure and 2 for Global. Each method falls back to the public
 * single-user API of the same table when the current user id cannot be read or the reflective call
 * reports failure. Only the write path catches exceptions from that fallback.
 */
package com.meizu.desktopbackup.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meizu.cloud.log.Logger;
import com.meizu.support.reflect.Reflect;
import com.meizu.support.reflect.Result;

class SettingsProxy {
    private static final String TAG = "SettingsReflect";

    /**
     * Integer.MIN_VALUE marks a failed read and makes each caller go straight to the public API.
     */
    static int getCurrentUserId() {
        Reflect reflect = Reflect.ofClassName("android.os.UserHandle");
        Result result = reflect.field("USER_CURRENT").get();
        return result.success ? (int) result.value : Integer.MIN_VALUE;
    }

    // table: 0 = System, 1 = Secure, 2 = Global
    static void putSetting(Context context, String key, String value, int table) {
        // Table numbers outside 0 to 2 resolve to System for the reflective call, but in the
        // fallback switch they match no case, so nothing is written.
        String tableName = getTableName(table);
        int userId = getCurrentUserId();
        if (userId != Integer.MIN_VALUE) {
            Reflect reflect = Reflect.ofClassName("android.provider.Settings$" + tableName);
            Result result = reflect.method("putStringForUser", new Class[0]).invoke(context.getContentResolver(),
                    key, value, userId);
            // Returns only when the reflective write reports success; otherwise the same write is
            // tried again through the public API.
            if (result.success) return;
        }
        switch (table) {
            case 0:
                // Failures in the fallback, such as a missing write permission, are logged and
                // swallowed, so callers get no sign that the write failed.
                try {
                    android.provider.Settings.System.putString(context.getContentResolver(), key, value);
                } catch (Exception e) {
                    Logger.info(TAG, "put Settings.System value error! key = " + key + ", value = " + value);
                }
                break;
            case 1:
                try {
                    android.provider.Settings.Secure.putString(context.getContentResolver(), key, value);
                } catch (Exception e) {
                    Logger.info(TAG, "put Settings.Secure value error! key = " + key + ", value = " + value);
                }
                break;
            case 2:
                try {
                    android.provider.Settings.Global.putString(context.getContentResolver(), key, value);
                } catch (Exception e) {
                    Logger.info(TAG, "put Settings.Global value error! key = " + key + ", value = " + value);
                }
                break;
        }
    }

    static int getIntSetting(Context context, String key, int def, int table) {
        String tableName = getTableName(table);
        int userId = getCurrentUserId();
        if (userId != Integer.MIN_VALUE) {
            Reflect reflect = Reflect.ofClassName("android.provider.Settings$" + tableName);
            // def is forwarded to both the per-user call and the fallback, so a missing key yields
            // def on either path.
            Result result = reflect.method("getIntForUser", new Class[0]).invoke(context.getContentResolver(),
                    key, def, userId);
            if (result.success) return (int) result.value;
        }
        // Unlike putSetting, any table number outside 1 and 2 falls through to System here.
        switch (table) {
            case 2:
                return android.provider.Settings.Global.getInt(context.getContentResolver(),
                        key, def);
            case 1:
                return android.provider.Settings.Secure.getInt(context.getContentResolver(),
                        key, def);
            case 0:
            default:
                return android.provider.Settings.System.getInt(context.getContentResolver(),
                        key, def);
        }
    }

    static String getStringSetting(Context context, String key, int table) {
        String tableName = getTableName(table);
        int userId = getCurrentUserId();
        if (userId != Integer.MIN_VALUE) {
            Reflect reflect = Reflect.ofClassName("android.provider.Settings$" + tableName);
            Result result = reflect.method("getStringForUser", new Class[0]).invoke(context.getContentResolver(),
                    key, userId);
            // A null value from a successful reflective read is returned as it is; only a result
            // with success false triggers the fallback.
            if (result.success) return (String) result.value;
        }
        switch (table) {
            case 2:
                return android.provider.Settings.Global.getString(context.getContentResolver(),
                        key);
            case 1:
                return android.provider.Settings.Secure.getString(context.getContentResolver(),
                        key);
            case 0:
            default:
                return android.provider.Settings.System.getString(context.getContentResolver(),
                        key);
        }
    }

    @NonNull
    private static String getTableName(int table) {
        // Any number other than 1 or 2 yields System.
        String tableName = "System";
        switch (table) {
            case 0:
                tableName = "System";
                break;
            case 1:
                tableName = "Secure";
                break;
            case 2:
                tableName = "Global";
                break;
        }
        return tableName;
    }
}
