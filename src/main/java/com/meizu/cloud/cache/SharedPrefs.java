/*
 * Caches one wrapper per preference file name and reads and writes typed values in that file.
 * getInstance looks the name up in a static map of weak references. It builds a new wrapper when
 * no entry exists or the old one has been collected, then stores it. put writes one value and
 * applies it asynchronously, and get reads a value by the requested class, returning a fixed
 * default when the key is absent.
 */
package com.meizu.cloud.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.cloud.util.TypeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class SharedPrefs {
    private static final String defaultName = "baseSp";
    private SharedPreferences prefs;
    private static HashMap<String, WeakReference<SharedPrefs>> instances = new LinkedHashMap<String, WeakReference<SharedPrefs>>();

    private SharedPrefs(Context context, String spName) {
        // A null or empty name opens the "baseSp" file in private mode.
        prefs = context.getSharedPreferences(TextUtils.isEmpty(spName) ? defaultName : spName,
                Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context context) {
        return getInstance(context, null);
    }

    public static SharedPrefs getInstance(Context context, String spName) {
        // Null maps to the key "default" and an empty name to "", yet both open "baseSp", so
        // getInstance(ctx, null) and getInstance(ctx, "") give two wrappers over one file.
        String key = spName != null ? spName : "default";
        WeakReference<SharedPrefs> ref = instances.get(key);
        // The weak reference lets an unused wrapper be collected; the next call then builds and
        // caches a fresh one.
        SharedPrefs instance = ref != null ? ref.get() : null;
        if (instance == null) {
            instance = new SharedPrefs(context, spName);
            instances.put(key, new WeakReference<SharedPrefs>(instance));
        }
        return instance;
    }

    /**
     * Only String, Integer, Long, Float and Boolean values are written; any other type, or null,
     * still opens an editor and applies it with no change. Returns this for chaining.
     */
    public <T> SharedPrefs put(String key, T value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        editor.apply();
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clazz) {
        // String.class.isAssignableFrom(clazz) is the test, so each branch matches that exact
        // wrapper class. Absent keys give "", Integer.MIN_VALUE, Long.MIN_VALUE, Float.MIN_VALUE
        // (the smallest positive float) or false; any other class returns null.
        if (TypeUtils.isAssignableFrom(clazz, String.class))
            return (T) prefs.getString(key, "");
        else if (TypeUtils.isAssignableFrom(clazz, Integer.class))
            return (T) Integer.valueOf(prefs.getInt(key, Integer.MIN_VALUE));
        else if (TypeUtils.isAssignableFrom(clazz, Long.class))
            return (T) Long.valueOf(prefs.getLong(key, Long.MIN_VALUE));
        else if (TypeUtils.isAssignableFrom(clazz, Float.class))
            return (T) Float.valueOf(prefs.getFloat(key, Float.MIN_VALUE));
        else if (TypeUtils.isAssignableFrom(clazz, Boolean.class)) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        }
        return null;
    }
}
