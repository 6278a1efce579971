/*
 * Creates an object through a declared constructor matching the given parameter types, made
 * accessible so non-public ones work too, and reports the outcome as a Result.
 */
package com.meizu.support.reflect;

import com.meizu.support.LoggerProxy;

import java.lang.reflect.Constructor;

public class ReflectConstructor {
    private Reflect reflect;
    private Class<?>[] parameterTypes;
    private String TAG = "ReflectConstructor";

    ReflectConstructor(Reflect reflect, Class<?>... parameterTypes) {
        this.reflect = reflect;
        this.parameterTypes = parameterTypes;
    }

    public <T> Result<T> newInstance(Object... args) {
        Result<T> result = new Result<>();
        try {
            Class<?> targetClass = reflect.getTargetClass();
            Constructor constructor = targetClass.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            result.value = (T)constructor.newInstance(args);
            result.success = true;
        } catch (Exception e) {
            LoggerProxy.getInstance().logException(TAG, "newInstance", e);
        }
        return result;
    }
}
