/*
 * Builds PendingIntents that open the backup, restore and home screens from notifications. It also
 * adds maker-specific notification options by reaching, through reflection, into a hidden
 * mFlymeNotificationBuilder field of Notification.Builder. When that field cannot be read, both
 * reflective methods stop and leave the builder as it was.
 */
package com.meizu.desktopbackup.compontent;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meizu.desktopbackup.modules.backup.process.view.BackupProcessActivity;
import com.meizu.desktopbackup.modules.home.view.DesktopHomeActivity;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.support.reflect.Reflect;
import com.meizu.support.reflect.Result;

/**
 * 通知栏帮助类
 */
public class NotificationHelper {

    public static final int TIMEOUT_SECONDS = 10 * 60;

    /**
     * 恢复进度通知的点击事件
     */
    public static final PendingIntent restoreProcessPendingIntent(Context context) {
        // All three PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, and they stay
        // separate because their target components differ. CLEAR_TOP with SINGLE_TOP reuses a
        // running instance of the screen instead of stacking a new one.
        Intent intent = new Intent(context, RestoreProcessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 打开桌面备份主页的PendingIntent.
     */
    public static final PendingIntent desktopHomePendingIntent(Context context) {
        Intent intent = new Intent(context, DesktopHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 备份进度通知的点击效果
     */
    public static final PendingIntent backupProcessPendingIntent(Context context) {
        Intent intent = new Intent(context, BackupProcessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 通过反射mFlymeNotificationBuilder设置通知图标
     *
     * @param builder 待设置的Builder实例
     * @param resId   设置的图标的资源ID号
     * @return 是否设置成功
     */
    public static boolean setNotificationIcon(Notification.Builder builder, int resId) {
        Result result = Reflect.ofInstance(builder).field("mFlymeNotificationBuilder").get();
        if (!result.success) {
            return false;
        }

        // Returns whether the reflective call on the inner builder succeeded, so false means
        // either the field read or the method call failed.
        return Reflect.ofInstance(result.value).method("setNotificationIcon", new Class[0]).invoke(resId).success;
    }

    /**
     * 通过反射mFlymeNotificationBuilder设置InternalApp
     */
    public static void setInternalApp(Notification.Builder builder) {
        Result result = Reflect.ofInstance(builder)
                .field("mFlymeNotificationBuilder")
                .get();
        if (!result.success) {
            return;
        }

        // The result of this call is not checked.
        Reflect.ofInstance(result.value).method("setInternalApp", new Class[0]).invoke(1);
    }
}
