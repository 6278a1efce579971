package com.meizu.cloud.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtils {
    /**
     * Example: (String.class, CharSequence.class) is true, and the reverse is false. Types that
     * are neither Class nor ParameterizedType fail the cast.
     */
    public static boolean isAssignableFrom(Type type1, Class<?> type2) {
        Class target = (Class) getRawType2(type1);
        return type2.isAssignableFrom(target);
    }

    /**
     * List<String> gives List. A plain Class is returned unchanged.
     */
    public static Type getRawType2(Type type) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
    }

}
