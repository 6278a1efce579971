/*
 * Reads settings key names by reflection from the platform Settings classes and the maker's
 * MzSettings classes. It also reads and writes one integer flag in Settings.Global under the key
 * found for MZ_DATA_SERVICE_RUNNING. That key is looked up once when the class loads. When the
 * lookup gives null, the two setters do nothing and getDataServiceState returns STATE_UNLOCKED.
 * The flag holds bit values, and setDataServiceRunning toggles only the STATE_PENDING bit.
 */
package com.meizu.desktopbackup.compontent;

import android.content.Context;
import android.provider.Settings;

import com.meizu.reflect.ReflectionHelper;

/**
 * get and set flyme settings values
 */
public class MzSettingsHelper {

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_LOCKED = 1;
    public static final int STATE_PENDING = 2;

    private static final String MZ_SYSTEM_CLASS_NAME = "android.provider.MzSettings$System";
    private static final String MZ_SECURE_CLASS_NAME = "android.provider.MzSettings$Secure";
    private static final String MZ_GLOBAL_CLASS_NAME = "android.provider.MzSettings$Global";
    private static final String SYSTEM_CLASS_NAME = "android.provider.Settings$System";
    private static final String SECURE_CLASS_NAME = "android.provider.Settings$Secure";
    private static final String GLOBAL_CLASS_NAME = "android.provider.Settings$Global";

    private static final String DATA_SERVICE_RUNNING_KEY_NAME = "MZ_DATA_SERVICE_RUNNING";
    /**
     * Resolved once in the static initializer, so every later call reuses the result, including a
     * null one.
     */
    private static final String DATA_SERVICE_RUNNING_KEY = getMzSystemProperty(DATA_SERVICE_RUNNING_KEY_NAME);

    /**
     * 从Settings.Global中查询字段:MZ_DATA_SERVICE_RUNNING的值
     *
     * @param context 上下文对象
     * @return 字段的值，字段不存在时为STATE_UNLOCKED
     */
    public static int getDataServiceState(Context context) {
        int state = STATE_UNLOCKED;
        if (DATA_SERVICE_RUNNING_KEY != null) {
            // The default also covers a key that exists in code but has never been written to
            // Settings.Global.
            state = Settings.Global.getInt(context.getContentResolver(), DATA_SERVICE_RUNNING_KEY, STATE_UNLOCKED);
        }
        return state;
    }

    /**
     * 设置或清除备份服务运行中的标志位
     *
     * @param context     上下文对象
     * @param dataRunning 是否正在运行
     */
    public static void setDataServiceRunning(Context context, boolean dataRunning) {
        if (DATA_SERVICE_RUNNING_KEY != null) {
            int state = getDataServiceState(context);
            // Only the STATE_PENDING bit changes, other bits are kept, and nothing is written when
            // the bit already matches. Example: state 1 with dataRunning true writes 1 | 2 = 3; a
            // later call with false writes 3 ^ 2 = 1. XOR clears the bit here because that branch
            // is reached only when the bit is set.
            boolean isPending = (state & STATE_PENDING) == STATE_PENDING;
            if (dataRunning != isPending) {
                if (dataRunning)
                    Settings.Global.putInt(context.getContentResolver(), DATA_SERVICE_RUNNING_KEY, state | STATE_PENDING);
                else
                    Settings.Global.putInt(context.getContentResolver(), DATA_SERVICE_RUNNING_KEY, state ^ STATE_PENDING);
            }
        }
    }

    /**
     * 设置备份服务的加锁状态
     *
     * @param context 上下文对象
     * @param statue  写入MZ_DATA_SERVICE_RUNNING的值
     */
    public static void setDataServiceState(Context context, int statue) {
        if (DATA_SERVICE_RUNNING_KEY != null) {
            // Writes the whole value, so every bit is replaced, including STATE_PENDING.
            Settings.Global.putInt(context.getContentResolver(), DATA_SERVICE_RUNNING_KEY, statue);
        }
    }

    /**
     * 从MzSettings$System中读取名为key的静态字段的值
     *
     * @param key 字段名
     * @return 字段的值，字段不存在时为null
     */
    public static String getMzSystemProperty(String key) {
        return lookupSettingField(MZ_SYSTEM_CLASS_NAME, key);
    }

    public static String getMzSecureProperty(String key) {
        return lookupSettingField(MZ_SECURE_CLASS_NAME, key);
    }

    public static String getMzGlobalProperty(String key) {
        return lookupSettingField(MZ_GLOBAL_CLASS_NAME, key);
    }

    public static String getSystemProperty(String key) {
        return lookupSettingField(SYSTEM_CLASS_NAME, key);
    }

    public static String getSecureProperty(String key) {
        return lookupSettingField(SECURE_CLASS_NAME, key);
    }

    public static String getGlobalProperty(String key) {
        return lookupSettingField(GLOBAL_CLASS_NAME, key);
    }

    /**
     * 解析设置项的键名：MzSettings$System中的字段值，其次Settings$System中的字段值，都不存在时为字段名本身
     */
    public static String resolveSystemKey(String name) {
        return resolveKey(getMzSystemProperty(name), getSystemProperty(name), name);
    }

    public static String resolveSecureKey(String name) {
        return resolveKey(getMzSecureProperty(name), getSecureProperty(name), name);
    }

    public static String resolveGlobalKey(String name) {
        return resolveKey(getMzGlobalProperty(name), getGlobalProperty(name), name);
    }

    private static String resolveKey(String mzKey, String key, String name) {
        // Precedence is the MzSettings field, then the platform Settings field, then the name
        // unchanged. For example, when neither class has the field, resolveSecureKey("x") returns
        // "x".
        return mzKey != null ? mzKey : key != null ? key : name;
    }

    /**
     * A missing field, or a missing settings class (no maker settings on this system), gives null.
     */
    private static String lookupSettingField(String className, String fieldName) {
        String value = null;
        try {
            // The field's value is converted with toString, so a non-String constant comes back as
            // its text form.
            value = ReflectionHelper.getStaticField(className, fieldName).toString();
        } catch (NoSuchFieldException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return value;
    }
}
