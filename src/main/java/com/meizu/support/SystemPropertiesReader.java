/*
 * Reads a system property by invoking the static get(String) of android.os.SystemProperties
 * through reflection, returning null whenever the reflective call does not succeed.
 */
package com.meizu.support;

import com.meizu.support.reflect.Reflect;
import com.meizu.support.reflect.Result;

/**
 * 系统属性读取帮助类
 */
public class SystemPropertiesReader {
    private static final String CLASS_NAME = "android.os.SystemProperties";
    private static final String GET_METHOD = "get";

    public static String getProperty(String key) {
        Result<String> result= Reflect.ofClassName(CLASS_NAME)
                .method(GET_METHOD, String.class).invoke(key);
        if (result.success) {
            return result.value;
        }
        return null;
    }
}
