/*
 * Reads or writes a named field on the Reflect target, wrapping the outcome in a Result instead of
 * throwing.
 */
package com.meizu.support.reflect;

import com.meizu.support.LoggerProxy;

import java.lang.reflect.Field;

public class ReflectField {
    private Reflect reflect;
    private String fieldName;
    private String TAG = "ReflectField";

    ReflectField(Reflect reflect, String fieldName) {
        this.reflect = reflect;
        this.fieldName = fieldName;
    }

    private Field getField() throws ClassNotFoundException, NoSuchFieldException {
        // getDeclaredField looks only at the target class itself, not its superclasses;
        // setAccessible lets private fields through.
        Field field = reflect.getTargetClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    public <T> Result<T> set(T fieldValue) {
        Result<T> result = new Result<>();
        try {
            Field field = getField();
            // When built from a class name the receiver is the Class object, so only static fields
            // can be written that way.
            field.set(reflect.getTarget(), fieldValue);
            result.value = fieldValue;
            result.success = true;
        } catch (Exception e) {
            LoggerProxy.getInstance().logException(TAG, "set", e);
        }
        return result;
    }

    public <T> Result<T> get() {
        Result<T> result = new Result<>();
        try {
            Field field = getField();
            result.value = (T) field.get(reflect.getTarget());
            result.success = true;
        } catch (Exception e) {
            LoggerProxy.getInstance().logException(TAG, "get", e);
        }
        return result;
    }
}
