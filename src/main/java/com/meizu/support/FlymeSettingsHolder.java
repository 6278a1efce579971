/*
 * A fixed Result filled once in the static block with success true and FALSE. The same object is
 * returned to every caller.
 */
package com.meizu.support;

import com.meizu.support.reflect.Result;

/**
 * Holds the system's default for notification auto clear; off where the maker's settings are
 * absent. Its value is never null.
 */
public class FlymeSettingsHolder {
    private static final Result<Boolean> instance = new Result<>();

    static {
        instance.success = true;
        instance.value = Boolean.FALSE;
    }

    public static Result<Boolean> getInstance() {
        return instance;
    }
}
