/*
 * Looks up one method on the target that Reflect holds, calls it, and reports the outcome in a
 * Result. Any failure leaves success false instead of throwing. invoke hands findMethod the target
 * class and the arguments. findMethod walks that class and then its superclasses, and uses matches
 * to decide each candidate. matches compares exact parameter types when they were given at
 * construction; otherwise it checks argument count and runtime type, with box mapping primitives
 * to their wrappers.
 */
package com.meizu.support.reflect;

import com.meizu.support.LoggerProxy;

import java.lang.reflect.Method;

/**
 * Calls a method of the reflected target. Without parameter types the method is picked by name and
 * by the arguments' runtime types; superclasses are searched too. Never throws: a failure is
 * logged and gives success false.
 */
public class MethodInvoker {
    private static final String TAG = "ReflectMethod";
    private Reflect reflect;
    private String methodName;
    /**
     * When null or empty, the method is chosen by the arguments. When non-empty, the declared
     * parameter list must equal this array element by element, and the arguments play no part in
     * matching.
     */
    private Class<?>[] parameterTypes;

    MethodInvoker(Reflect reflect, String methodName, Class<?>... parameterTypes) {
        this.reflect = reflect;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public <T> Result<T> invoke(Object... args) {
        Result<T> result = new Result<>();
        try {
            // A null varargs array is swapped for an empty one only for matching, so a call with
            // no arguments finds a zero-parameter method.
            Method method = findMethod(reflect.getTargetClass(), args == null ? new Object[0] : args);
            // Needed for private and protected methods, which findMethod can return because it
            // reads declared methods.
            method.setAccessible(true);
            result.value = (T) method.invoke(reflect.getTarget(), args);
            result.success = true;
        } catch (Throwable e) {
            LoggerProxy.getInstance().logException(TAG, methodName, e);
        }
        return result;
    }

    private Method findMethod(Class<?> cls, Object[] args) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // A subclass is searched before its superclass, so an override is found before the
                // method it overrides. Within one class the first candidate in getDeclaredMethods
                // order wins, and the JVM does not define that order.
                if (m.getName().equals(methodName) && matches(m.getParameterTypes(), args)) {
                    return m;
                }
            }
        }
        // Caught and logged in invoke, which then returns success false.
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }

    private boolean matches(Class<?>[] types, Object[] args) {
        if (parameterTypes != null && parameterTypes.length > 0) {
            return java.util.Arrays.equals(types, parameterTypes);
        }
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference parameter but no primitive one.
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
