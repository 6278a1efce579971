/*
 * Reacts to two broadcasts. After boot it closes out a restore still marked as started and, when
 * there is an account and auto backup is on, schedules the alarm again. On the static auto-backup
 * alarm it starts BackupRestoreService with action_alarm_startservice, whose handler reschedules
 * the alarm and runs the automatic backup. All state lives in BackupPrefs, BackupLockHelper and
 * AlarmSettingsManager, so the receiver keeps none of its own.
 */
package com.meizu.desktopbackup.compontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.cloud.account.AccountInfoHelper;
import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.BackupLockHelper;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.helper.LauncherIoHelper;

/**
 * 广播接收器
 */

public class BackupControlReceiver extends BroadcastReceiver {
    private static final String TAG = "BackupControlReceiver";
    public static final String ACTION_AUTO_BACKUP_ALARM_STATIC = "action_auto_backup_alarm_static";
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    public BackupControlReceiver() {
    }

    /**
     * 接收广播函数
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent maps to an empty action, and getAction itself may return null;
        // TextUtils.isEmpty covers both cases, so such broadcasts do nothing.
        String action = intent != null ? intent.getAction() : "";

        if (!TextUtils.isEmpty(action)) {
            Logger.warn(TAG, "BOOT_COMPLETED Received");

            // A restore flag that survives to boot is treated as over. The launcher is notified,
            // then the backup lock is released, and the flag is cleared last so that a later boot
            // skips this block.
            if (ACTION_BOOT_COMPLETED.equals(action) && BackupPrefs.isRestoreStarted(context)) {
                Logger.debug(TAG, "BOOT_COMPLETED Received, notifyLauncherRestoreFinished");
                LauncherIoHelper.notifyLauncherRestoreFinished();
                BackupLockHelper.setLock(false);
                BackupPrefs.setRestoreStarted(context, false);

            }

            //刚开机时设置闹钟服务
            if (ACTION_BOOT_COMPLETED.equals(action) && AccountInfoHelper.hasAccount
                    (context)
                    && BackupPrefs.isAutoBackup(context)) {
                Logger.warn(TAG, "BOOT_COMPLETED setAlarmService");
                AlarmSettingsManager.getInstance().scheduleServiceStart();
            }

            if (ACTION_AUTO_BACKUP_ALARM_STATIC.equals(action)) {
                Logger.warn(TAG, "Alarm is comming");

                Intent alarmIntent = new Intent(context, BackupRestoreService.class);
                alarmIntent.setAction("action_alarm_startservice");
                // From the background, O+ only lets a receiver start it as a foreground service;
                // the service calls startForeground on every start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(alarmIntent);
                } else {
                    context.startService(alarmIntent);
                }
            }

        }
    }

}
