/*
 * Wraps Java reflection to create objects, call methods and read or write fields by name,
 * including on classes looked up from a string. Classes loaded by name are kept in classCache and
 * resolved methods in methodCache. Each map is guarded by locking on itself. Methods are found
 * with getMethod, so only public methods, inherited ones included, are found. Field access uses
 * getDeclaredField up the superclass chain, so private and inherited fields both work. The untyped
 * variants take each parameter type from the argument's runtime class.
 */
package com.meizu.reflect;

import android.os.Build;
import android.util.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectionHelper {
    /**
     * Keyed by fully qualified class name; entries are never removed.
     */
    private static Map<String, Class> classCache;
    /**
     * A key is the class name, '#' and the method name, followed for calls with arguments by the
     * parameter list and "#bestmatch".
     */
    private static Map<String, Method> methodCache;

    static {
        // ArrayMap, available from API 19, suits small maps; older versions fall back to HashMap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            classCache = new ArrayMap<String, Class>();
            methodCache = new ArrayMap<String, Method>();
        } else {
            classCache = new HashMap<String, Class>();
            methodCache = new HashMap<String, Method>();
        }
    }

    /**
     * Constructor types come from the arguments' runtime classes. A constructor declared with a
     * primitive, interface or supertype parameter is therefore not matched, and getConstructor
     * throws NoSuchMethodException. Example: an Integer argument looks for an Integer parameter,
     * not int. Use newInstanceWithTypes for those cases.
     */
    public static Object newInstance(Class<?> clazz, Object[] params) throws Exception {
        if (params != null && params.length > 0) {
            return clazz.getConstructor(toClasses(params)).newInstance(params);
        } else {
            return clazz.getConstructor().newInstance();
        }
    }

    /**
     * With null or empty params, parameterTypes is ignored and the public no-argument constructor
     * is used.
     */
    public static Object newInstanceWithTypes(Class<?> clazz, Class<?>[] parameterTypes, Object[] params) throws Exception {
        if (params != null && params.length > 0) {
            return clazz.getConstructor(parameterTypes).newInstance(params);
        } else {
            return clazz.getConstructor().newInstance();
        }
    }

    /**
     * Resolves against the receiver's runtime class; a null receiver throws NullPointerException.
     */
    public static Object invokeMethod(Object receiver, String methodName, Object[] params) throws Exception {
        return invokeMethodInternal(receiver.getClass(), receiver, methodName, params);
    }

    private static Object invokeMethodInternal(Class<?> clazz, Object receiver, String methodName, Object[] params) throws Exception {
        Method method;
        // No-argument calls use a shorter cache key without a parameter list.
        if (params == null || params.length == 0) {
            synchronized (methodCache) {
                final String key = clazz.getName() + '#' + methodName;
                method = methodCache.get(key);
                if (method == null) {
                    method = clazz.getMethod(methodName);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
            }
            // The call runs outside the lock, so a called method may use this class again.
            return method.invoke(receiver);
        } else {
            synchronized (methodCache) {
                // Example: calling set("a", 1) on com.example.Foo caches under
                // "com.example.Foo#set(java.lang.String,java.lang.Integer)#bestmatch". A null
                // argument makes toClasses throw NullPointerException.
                Class<?>[] paramTypes = toClasses(params);
                final String key = new StringBuilder(clazz.getName()).append('#').append(methodName)
                        .append(describeTypes(paramTypes)).append("#bestmatch").toString();
                method = methodCache.get(key);
                if (method == null) {
                    method = clazz.getMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
            }
            return method.invoke(receiver, params);
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] params)
            throws Exception {
        // The classCache lock stays held while the invoked method runs, so concurrent static calls
        // through this class run one at a time.
        synchronized (classCache) {
            Class clazz = classCache.get(className);
            if (clazz == null) {
                clazz = Class.forName(className);
                classCache.put(className, clazz);
            }
            // The Class object is passed as receiver. Method.invoke ignores the receiver for
            // static methods, but a non-static method would receive a Class object.
            return invokeMethodInternal(clazz, clazz, methodName, params);
        }
    }

    public static Object invokeMethodWithTypes(Object receiver, String methodName, Class<?>[] parameterTypes, Object[] params) throws Exception {
        return invokeMethodInternalWithTypes(receiver.getClass(), receiver, methodName, parameterTypes, params);
    }

    /**
     * Builds the same key format as invokeMethodInternal, but from the caller's paramTypes. Equal
     * types therefore share cache entries with the untyped variant, and primitive or supertype
     * parameters can be matched.
     */
    private static Object invokeMethodInternalWithTypes(Class<?> clazz, Object receiver, String methodName, Class<?>[] paramTypes, Object[] params) throws Exception {
        Method method;
        // With no params the no-argument method is used, even if paramTypes is not empty.
        if (params == null || params.length == 0) {
            synchronized (methodCache) {
                final String key = clazz.getName() + '#' + methodName;
                method = methodCache.get(key);
                if (method == null) {
                    method = clazz.getMethod(methodName);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
            }
            return method.invoke(receiver);
        } else {
            synchronized (methodCache) {
                final String key = new StringBuilder(clazz.getName()).append('#').append(methodName)
                        .append(describeTypes(paramTypes)).append("#bestmatch").toString();
                method = methodCache.get(key);
                if (method == null) {
                    method = clazz.getMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    methodCache.put(key, method);
                }
            }
            return method.invoke(receiver, params);
        }
    }

    public static Object invokeStaticMethodWithTypes(String className, String methodName, Class<?>[] paramTypes, Object[] params)
            throws Exception {
        synchronized (classCache) {
            Class clazz = classCache.get(className);
            if (clazz == null) {
                clazz = Class.forName(className);
                classCache.put(className, clazz);
            }
            return invokeMethodInternalWithTypes(clazz, clazz, methodName, paramTypes, params);
        }
    }

    /**
     * Every element must be non-null, since getClass is called on each.
     */
    private static Class<?>[] toClasses(Object[] params) {
        Class[] classes = new Class[params.length];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = params[i].getClass();
        }
        return classes;
    }

    /**
     * Produces, for example, "(int,java.lang.String)"; an empty array gives "()". A null entry or
     * a null canonical name is written as "null".
     */
    private static String describeTypes(Class<?>... parameters) {
        StringBuilder result = new StringBuilder();
        result.append('(');

        boolean first = true;
        for (Class c : parameters) {
            if (first) {
                first = false;
            } else {
                result.append(',');
            }
            if (c != null) {
                result.append(c.getCanonicalName());
            } else {
                result.append("null");
            }
        }

        result.append(')');
        return result.toString();
    }

    /**
     * Looks only at fields declared directly on clazz. Any failure, such as a missing field, a
     * type mismatch or refused access, returns false instead of throwing.
     */
    public static boolean setField(Object receiver, Class<?> clazz, String fieldName, Object value) {
        if (receiver == null || clazz == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(receiver, value);
            return true;
        } catch (Exception e) {
            // field missing, inaccessible or of an incompatible type
        }
        return false;
    }

    public static boolean setFieldByName(Object receiver, String fieldName, Object value) {
        if (receiver == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        // Starts at the receiver's runtime class and moves up until a class accepts the write.
        return setFieldInHierarchy(receiver, receiver.getClass(), fieldName, value);
    }

    private static boolean setFieldInHierarchy(Object receiver, Class<?> clazz,
                                               String fieldName, Object value) {

        // getSuperclass returns null above Object, which ends the loop. The first class whose
        // setField succeeds wins, so a subclass field hides a same-named superclass field. A
        // failed write in the subclass, including a type mismatch, moves the search upward.
        while (clazz != null) {
            if (setField(receiver, clazz, fieldName, value)) {
                return true;
            } else {
                try {
                    clazz = clazz.getSuperclass();
                } catch (Exception e) {
                    clazz = null;
                }
            }
        }
        return false;
    }

    /**
     * The Class object serves as receiver, which Field.set ignores for static fields; superclasses
     * are searched too. An unknown class name becomes IllegalArgumentException.
     */
    public static boolean setStaticField(String className, String fieldName, Object value) {

        if (className == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        synchronized (classCache) {
            Class clazz = classCache.get(className);
            if (clazz == null) {
                try {
                    clazz = Class.forName(className);
                    classCache.put(className, clazz);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("className not found");
                }
            }
            return setFieldInHierarchy(clazz, clazz, fieldName, value);
        }
    }

    /**
     * Every reflective failure, including refused access, is reported as NoSuchFieldException
     * carrying the field name.
     */
    public static Object getField(Object receiver, Class<?> clazz, String fieldName)
    throws NoSuchFieldException {

        if (receiver == null || clazz == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(receiver);
        } catch (Exception e) {
            // field missing or inaccessible
        }
        throw new NoSuchFieldException(fieldName);
    }

    public static Object getFieldByName(Object receiver, String fieldName)
    throws NoSuchFieldException {

        if (receiver == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        return getFieldInHierarchy(receiver, receiver.getClass(), fieldName);
    }

    private static Object getFieldInHierarchy(Object receiver, Class<?> clazz,
                                              String fieldName) throws NoSuchFieldException {
        // Because getField turns every failure into NoSuchFieldException, an unreadable field also
        // moves the search on to the superclass.
        while (clazz != null) {
            try {
                return getField(receiver, clazz, fieldName);
            } catch (NoSuchFieldException nse) {
                try {
                    clazz = clazz.getSuperclass();
                } catch (Exception e) {
                    clazz = null;
                }
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * Reads with the Class object as receiver, which Field.get ignores for static fields. A
     * ClassNotFoundException becomes IllegalArgumentException, and the classCache lock is held for
     * the whole lookup.
     */
    public static Object getStaticField(String className, String fieldName)
    throws NoSuchFieldException {

        if (className == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }
        synchronized (classCache) {
            Class clazz = classCache.get(className);
            if (clazz == null) {
                try {
                    clazz = Class.forName(className);
                    classCache.put(className, clazz);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("className not found");
                }
            }
            return getFieldInHierarchy(clazz, clazz, fieldName);
        }
    }
}
