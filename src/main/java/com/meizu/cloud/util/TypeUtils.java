/*
 * Reduces a Type to its raw class, unwrapping a ParameterizedType, and checks whether that class
 * can be assigned to a given supertype.
 */
package com.meizu.cloud.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtils {
    public static boolean isAssignableFrom(Type type, Class<?> superType) {
        // Any Type that is neither a Class nor a ParameterizedType over a Class, such as a
        // wildcard or type variable, throws ClassCastException here.
        Class target = (Class) getRawType(type);
        return superType.isAssignableFrom(target);
    }

    public static Type getRawType(Type type) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
    }

}
