/*
 * Gets system service binders by name through reflection on a hidden platform class, turning
 * failures into null.
 */
package com.meizu.desktopbackup.util;

import android.os.IBinder;

import com.meizu.support.reflect.Reflect;
import com.meizu.support.reflect.Result;

public class ServiceUtils {

    /**
     * The binder of a system service through the hidden android.os.ServiceManager.getService(name).
     *
     * @return the binder, or null when the service or the hidden API is absent
     */
    public static IBinder getService(String name) {
        Result<IBinder> result = Reflect.ofClassName("android.os.ServiceManager")
                .method("getService", String.class).invoke(name);
        // A failed reflective call and a service the platform returns as null both come out as
        // null.
        return result.success ? result.value : null;
    }
}
