/*
 * Manages a lock bit in one Settings.Global integer whose key name comes from PropertyReader; when
 * that name is empty, every method does nothing and isLocked returns false. Bit 4 is the lock
 * itself, and setLock sets or clears it without touching other bits. Default SharedPreferences
 * record whether this app has ever called setLock. Until it has, initLock, which isLocked calls
 * first, clears any lock it finds.
 */
package com.meizu.desktopbackup.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.util.PropertyReader;

public class BackupLockHelper {

    private static final String TAG = "BackupLockHelper";

    private static final int LOCK_CLEAR = 0;
    private static final int LOCK_FLAG_SECONDARY = 2;
    private static final int LOCK_FLAG_LOCKED = 4;

    /**
     * Read once when the class loads, so BackupApplication must already have its context by then.
     */
    private static Context appContext = BackupApplication.getAppContext();

    /**
     * 初始化 Android Flyme Settings.Global 中的变量 MZ_DATA_SERVICE_RUNNING，
     * 本地未记录过该变量而系统中已加锁时，清除锁。
     */
    public static void initLock() {
        String MZ_DATA_SERVICE_RUNNING_KEY = PropertyReader.getProperty("MZ_DATA_SERVICE_RUNNING", "");
        if (!TextUtils.isEmpty(MZ_DATA_SERVICE_RUNNING_KEY)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            int value = Settings.Global.getInt(appContext.getContentResolver(), MZ_DATA_SERVICE_RUNNING_KEY, LOCK_CLEAR);

            // setLock stores the key in preferences on its first run, so after that this branch
            // never clears a lock again.
            if (!preferences.contains(MZ_DATA_SERVICE_RUNNING_KEY)) {
                if ((value & LOCK_FLAG_LOCKED) == LOCK_FLAG_LOCKED) {
                    setLock(false);
                    Logger.error(TAG, "To be init, clear local lock");
                }
            }
        }
    }

    /**
     * 根据Flyme系统设置中MZ_DATA_SERVICE_RUNNING的值，判断是否被锁定。
     *
     * @return 是否被锁定
     */
    public static boolean isLocked() {
        try {
            String MZ_DATA_SERVICE_RUNNING_KEY = PropertyReader.getProperty("MZ_DATA_SERVICE_RUNNING", "");
            if (!TextUtils.isEmpty(MZ_DATA_SERVICE_RUNNING_KEY)) {
                initLock(); // init
                int value = Settings.Global.getInt(appContext.getContentResolver(), MZ_DATA_SERVICE_RUNNING_KEY, LOCK_CLEAR);

                // For a positive value, the three XOR tests reject only 4, 2 and 6. For example, 5
                // gives 1, 7 and 3, all positive, so the result is true; 4 gives 0 once bit 4 is
                // removed, so false. Zero and negative values also give false.
                if ((value ^ LOCK_CLEAR) > LOCK_CLEAR) {
                    int withoutLockFlag = value ^ LOCK_FLAG_LOCKED;
                    if (withoutLockFlag > LOCK_CLEAR && (value ^ LOCK_FLAG_SECONDARY) > LOCK_CLEAR
                            && (withoutLockFlag ^ LOCK_FLAG_SECONDARY) > LOCK_CLEAR) {
                        return true;
                    }
                }
                return false;
            } else {
                Logger.error(TAG, "check lock, has not key: MZ_DATA_SERVICE_RUNNING");
            }
        } catch (Exception e) {
        }
        // Reached when the key name is empty or an exception was thrown.
        return false;
    }

    /**
     * 设置备份锁
     *
     * @param lock 是否加锁
     */
    public static void setLock(boolean lock) {
        try {
            Logger.error(TAG, "Set the backup lock: " + lock);
            String MZ_DATA_SERVICE_RUNNING_KEY = PropertyReader.getProperty("MZ_DATA_SERVICE_RUNNING", "");
            if (!TextUtils.isEmpty(MZ_DATA_SERVICE_RUNNING_KEY)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                // Storing the key with LOCK_CLEAR marks that this app has set the lock, which
                // stops initLock from clearing it later.
                if (!preferences.contains(MZ_DATA_SERVICE_RUNNING_KEY)) {
                    preferences.edit().putInt(MZ_DATA_SERVICE_RUNNING_KEY, LOCK_CLEAR).apply();
                }

                int value = Settings.Global.getInt(appContext.getContentResolver(), MZ_DATA_SERVICE_RUNNING_KEY, LOCK_CLEAR);
                if ((value & LOCK_FLAG_LOCKED) == LOCK_FLAG_LOCKED) { // lock
                    if (!lock) { // unlock
                        // XOR flips only bit 4, and each branch writes only when the bit differs
                        // from the request. For example, unlocking 6 writes 2 and locking 2 writes
                        // 6.
                        value = value ^ LOCK_FLAG_LOCKED;
                        Settings.Global.putInt(appContext.getContentResolver(), MZ_DATA_SERVICE_RUNNING_KEY, value);
                    }
                } else { // unlock
                    if (lock) { // lock
                        value = value ^ LOCK_FLAG_LOCKED;
                        Settings.Global.putInt(appContext.getContentResolver(), MZ_DATA_SERVICE_RUNNING_KEY, value);
                    }
                }
            } else {
                Logger.error(TAG, "lock, but has not key: MZ_DATA_SERVICE_RUNNING");
            }
        } catch (Exception e) {
            Logger.info(TAG, "backup locked error");
        }
    }

}
