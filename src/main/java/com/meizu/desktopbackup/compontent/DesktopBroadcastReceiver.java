/*
 * Base receiver whose subclasses supply onReceive. It registers an instance at runtime either for
 * the two alarm actions or for the setup-complete action, and a single call unregisters every
 * filter that instance holds.
 */
package com.meizu.desktopbackup.compontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class DesktopBroadcastReceiver extends BroadcastReceiver {

    /**
     * 定时备份Alarm Action
     */
    public static final String ACTION_AUTO_BACKUP_ALARM = "action_auto_backup_alarm";

    /**
     * 定时重启Alarm Action
     */
    public static final String ACTION_RETRY_BACKUP_ALARM = "action_retry_backup_alarm";

    /**
     * 设置向导Action
     */
    public static final String ACTION_SETUP_DESKTOP_COMPLETE = "com.meizu.setup.intent.desktop.complete";

    public void registerAlarmActions(Context context) {
        IntentFilter actionFilter = new IntentFilter();

        actionFilter.addAction(ACTION_AUTO_BACKUP_ALARM);
        actionFilter.addAction(ACTION_RETRY_BACKUP_ALARM);

        //注册广播事件
        context.registerReceiver(this, actionFilter);
    }

    public void registerSetupCompleteAction(Context context) {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(ACTION_SETUP_DESKTOP_COMPLETE);
        context.registerReceiver(this, actionFilter);
    }

    /**
     * Must follow a register call on the same context, since unregistering a receiver that isn't
     * registered throws IllegalArgumentException.
     */
    public void unregisterActions(Context context) {
        context.unregisterReceiver(this);
    }
}
