/*
 * Null checks that return their argument, so they can sit inline in assignments, and throw
 * NullPointerException on null. The message form passes msg through String.valueOf, so a null msg
 * gives the message "null".
 */
package com.meizu.cloud.util;

import android.support.annotation.Nullable;

public class Preconditions {
    public static <T> T checkNotNull(T obj)  {
        if(obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T checkNotNull(T obj, @Nullable Object msg) {
        if(obj == null) {
            throw new NullPointerException(String.valueOf(msg));
        }
        return obj;
    }
}
