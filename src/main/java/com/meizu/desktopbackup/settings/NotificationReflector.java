/*
 * Reads and writes per-package notification settings by calling the system notification service
 * through reflection. Each public method first resolves the package's uid. invokeMethod then
 * obtains the service interface once, stores it in the static field, and calls the named method
 * with the package, the uid and, for setters, the new value. Getters map a failed read to -1 and a
 * boolean to 1 or 0; the heads-up getter instead compares the stored visibility with
 * Notification.HEADS_UP_REQUESTED. The public methods catch and print every ReflectionException,
 * so callers see only the flag or nothing.
 */
package com.meizu.desktopbackup.settings;

import android.content.Context;
import android.support.annotation.Nullable;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.exception.ReflectionException;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.util.ServiceUtils;
import com.meizu.support.reflect.Reflect;
import com.meizu.support.reflect.Result;

public class NotificationReflector {
    private static final String TAG = "INotificationManager";
    /**
     * Cached service proxy shared by all calls. It stays null until a lookup succeeds, so a failed
     * lookup is tried again on the next call.
     */
    private static Object notificationManager;

    public enum HeadsUpVisibility {
        DEFAULT(0), VISIBILITY(2);
        public int value;
        HeadsUpVisibility(int v) {
            value = v;
        }
    }
    public interface HeadsUpState {
        int STATE_UNKNOWN = -1; // default
        int STATE_DISABLED = 0; // 不允许悬浮通知
        int STATE_ENABLED = 1; // 允许悬浮通知
    }

    @Nullable
    private static void ensureManager() throws ReflectionException{ // throws ReflectionException if the reflective lookup fails
        if (notificationManager == null) {
            try {
                // Fetches the service by name and converts it with the stub's asInterface. A
                // result with success false leaves the field null without throwing; only an
                // exception turns into ReflectionException.
                Reflect sINM = Reflect.ofClassName("android.app.INotificationManager$Stub");
                Result result = sINM.method("asInterface", new Class[0]).invoke(ServiceUtils.getService("notification"));
                if (result.success) {
                    notificationManager = result.value;
                    Logger.verbose(TAG, TAG + " instance = " + notificationManager);
                } else {
                    Logger.verbose(TAG, "reflect INotificationManager not ok");
                }
            } catch (Exception e) {
                Logger.verbose(TAG, "reflect INotificationManager error! exception: " + e.getMessage());
                throw new ReflectionException("invoke new instance of android.app.INotificationManager$Stub error!");
            }
        }
    }
    public static int getNotificationEnableFlag(Context context, String pkgName) {
        Boolean result = null;
        try {
            result = (Boolean) getUserValue(context, "areNotificationsEnabledForPackage", pkgName);
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
        // Maps the answer to a three-state flag: null, from an unknown uid or a failed call, gives
        // -1, true gives 1 and false gives 0.
        return result == null ? -1 : result ? 1 : 0;
    }
    public static void setNotificationEnabled(Context context, String pkgName, boolean enabled) {
        try {
            setUserValue(context, "setNotificationsEnabledForPackage", pkgName, enabled);
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
    }
    public static int getHeadUpVisibilityFlag(Context context, String pkgName) {
        Integer result = null;
        try {
            result = (Integer) getUserValue(context, "getPackageHeadsUpVisibility", pkgName);
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
        // The constant is read on every call. A stored visibility equal to it counts as
        // STATE_ENABLED (1), any other stored value as STATE_DISABLED (0), and a failed read as
        // STATE_UNKNOWN (-1).
        int headsUpRequested = queryHeadsUpRequested();
        return result == null ? HeadsUpState.STATE_UNKNOWN :
                (result == headsUpRequested ? HeadsUpState.STATE_ENABLED : HeadsUpState.STATE_DISABLED);
    }
    public static void setHeadUpVisibility(Context context, String pkgName, HeadsUpVisibility value) {
        try {
            setUserValue(context, "setPackageHeadsUpVisibility", pkgName, value.value);
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
    }
    private static int queryHeadsUpRequested() {
        // Stays -1 when the field cannot be read, and getHeadUpVisibilityFlag then compares the
        // stored value against -1.
        int headUpRequested = -1;
        try {
            Reflect reflect = Reflect.ofClassName("android.app.Notification");
            Result result = reflect.field("HEADS_UP_REQUESTED").get();
            if (result.success) {
                headUpRequested = (int) result.value;
                Logger.verbose(TAG, "reflect Notification success, headUpRequested = " + headUpRequested);
            } else {
                Logger.verbose(TAG, "reflect Notification not ok");
            }
        } catch (Exception e) {
            Logger.verbose(TAG, "reflect Notification error! exception: " + e.getMessage());
        }
        return headUpRequested;
    }
    public static int getRemindEnableFlag(Context context, String pkgName) {
        Boolean result = null;
        try {
            result = (Boolean) getUserValue(context, "getPackageRemindEnable", pkgName);
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
        // Uses the heads-up state constants for the same -1/1/0 mapping as the notification enable
        // flag.
        return result == null ? HeadsUpState.STATE_UNKNOWN : result ? HeadsUpState.STATE_ENABLED : HeadsUpState.STATE_DISABLED;
    }
    public static void setRemindEnabled(Context context, String pkgName, boolean value) {
        try {
            setUserValue(context, "setPackageRemindEnable", pkgName, value);
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
    }

    private static <T> T getUserValue(Context context, String methodName,
                                      String modifyPkgName) throws ReflectionException {
        int uid = AppIconProvider.getPackageUid(context, modifyPkgName);
        // getPackageUid returns Integer.MIN_VALUE when there is no uid. Getters then return null
        // rather than throw, and the public getters turn that into -1.
        if (uid == Integer.MIN_VALUE) return null;
        return invokeMethod(methodName, modifyPkgName, uid);
    }

    private static <T> void setUserValue(Context context, String methodName,
                                         String modifyPkgName, T modifyValue) throws ReflectionException {
        int uid = AppIconProvider.getPackageUid(context, modifyPkgName);
        // Unlike the getters, setters throw when there is no uid; the public setters catch and
        // print the exception.
        if (uid == Integer.MIN_VALUE)
            throw new ReflectionException("invoke error! uid = Integer.MIN_VALUE! method name = " + methodName);
        invokeMethod(methodName, modifyPkgName, uid, modifyValue);
    }
    /**
     * params become the method's arguments in order: package name, uid, then the new value for
     * setters. Any failure, including a result with success false, ends in ReflectionException.
     * Only a successful call returns, with its value cast unchecked to the caller's type.
     */
    private static <T> T invokeMethod(String methodName, Object... params) throws ReflectionException{
        ensureManager();
        if (notificationManager == null) {
            Logger.verbose(TAG, "invoke " + TAG + " method " + methodName + "() error! msg: sINM is null");
            throw new ReflectionException("invoke error, method name = " + methodName);
        }
        try {
            Reflect sINM = Reflect.ofInstance(notificationManager);
            Result result = sINM.method(methodName, new Class[0]).invoke(params);
            if (result.success) {
                Logger.verbose(TAG, "invoke method " + methodName + "() success! result = " + result.value);
                return (T) result.value;
            }
            Logger.verbose(TAG, "invoke method " + methodName + "() result not ok!");
        } catch (Exception e) {
            Logger.verbose(TAG, "invoke " + TAG + " method " + methodName + "() error! exception: " + e.getMessage());
        }
        throw new ReflectionException("invoke error, method name = " + methodName);
    }
}
