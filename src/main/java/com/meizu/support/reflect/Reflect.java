/*
 * Fluent entry point for reflection on a class named by string or on a given object; method, field
 * and constructor return helpers that hold this Reflect and resolve the class only when they run.
 * Classes found by name are kept in a cache shared by all Reflect objects.
 */
package com.meizu.support.reflect;

import java.util.concurrent.ConcurrentHashMap;

public class Reflect {
    private String className;
    private static ConcurrentHashMap<String, Class<?>> classCache = new ConcurrentHashMap<>();

    private Object target;

    private Reflect() {
    }

    Class<?> getTargetClass() throws ClassNotFoundException {
        Class<?> cls;
        // A given object takes precedence over a class name, and its runtime class is used.
        if (target != null) {
            cls = target.getClass();
        } else {
            cls = classCache.get(className);
            if (cls == null) {
                // A failed lookup throws ClassNotFoundException and caches nothing, so it is tried
                // again next time.
                cls = Class.forName(className);
                classCache.put(className, cls);
            }
        }
        return cls;
    }

    Object getTarget() throws ClassNotFoundException {
        if (target != null) {
            return target;
        }
        // With no instance the Class object stands in as receiver, which reflection ignores for
        // static members.
        return getTargetClass();
    }

    public static Reflect ofClassName(String className) {
        Reflect reflect = new Reflect();
        reflect.className = className;
        return reflect;
    }

    public static Reflect ofInstance(Object target) {
        Reflect reflect = new Reflect();
        reflect.target = target;
        return reflect;
    }

    public MethodInvoker method(String name, Class<?>... parameterTypes) {
        return new MethodInvoker(this, name, parameterTypes);
    }

    public ReflectField field(String name) {
        return new ReflectField(this, name);
    }

    public ReflectConstructor constructor(Class<?>... parameterTypes) {
        return new ReflectConstructor(this, parameterTypes);
    }
}
