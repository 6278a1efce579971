/*
 * Base class whose createBuilder gives callers a notification builder that works on every API
 * level. On API 26 and above it registers a low-importance channel under a fixed ID on each call,
 * then builds on that channel. Re-creating an existing channel ID does not add another channel.
 * Older versions get a builder without a channel.
 */
package com.meizu.desktopbackup.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.meizu.desktopbackup.R;

public class NotificationHelper {
    public static final String CHANNEL_ID = "desktopbackup_channel_id";
    public static Notification.Builder createBuilder(Context context){
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.channel_name_system),NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        }else{
            builder = new Notification.Builder(context);
        }
        return builder;
    }
}
