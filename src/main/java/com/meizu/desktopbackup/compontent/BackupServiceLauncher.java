/*
 * Turns each backup, restore, auto-backup and notification request into an Intent that carries one
 * of the action strings below. Every public method ends by calling sendServiceIntent, which starts
 * BackupRestoreService with that Intent. Extras travel in a Bundle, which is copied onto the
 * Intent only when it is non-null. Many methods then post a UsageTracker event, always after the
 * Intent is sent. The methods keep no state, so callers choose the order and the service decides
 * what each action means.
 */
package com.meizu.desktopbackup.compontent;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.statistics.UsageTracker;

/**
 * 启动备份、恢复服务。
 */
public class BackupServiceLauncher {

    /**
     * Action strings set on the Intent by the methods below. The service can tell requests apart
     * only by these values, so changing a value here changes what the receiving side has to match.
     */
    static final String ACTION_START_BACKUP = "action_start_backup";
    static final String ACTION_STOP_BACKUP = "action_stop_backup";
    static final String ACTION_RETRY_BACKUP = "action_retry_backup";
    static final String ACTION_PAUSE_BACKUP = "action_pause_backup";
    static final String ACTION_CONTINUE_BACKUP = "action_continue_backup";
    static final String ACTION_COMPLETE_BACKUP = "action_complete_backup";

    static final String ACTION_START_RESTORE = "action_start_restore";
    static final String ACTION_STOP_RESTORE = "action_stop_restore";
    static final String ACTION_RETRY_RESTORE = "action_retry_restore";
    static final String ACTION_CONTINUE_RESTORE = "action_continue_restore";
    static final String ACTION_PAUSE_RESTORE = "action_pause_restore";
    static final String ACTION_COMPLETE_RESTORE = "action_complete_restore";

    static final String ACTION_NOTIFY_AUTO_BACKUP_STATE_CHANGED = "action_notify_auto_backup_state_changed";
    /**
     * Extra keys for the auto-backup Intents: the switch state as a boolean, and the alarm update
     * type as an int from AlarmSettingsManager.AlarmUpdateType.
     */
    static final String EXTRA_AUTO_BACKUP_STATE_ON = "auto_backup_state_on";
    static final String EXTRA_AUTO_BACKUP_ALARM_UPDATE_TYPE = "extra_auto_backup_alarm_update_type";

    static final String ACTION_UPDATE_AUTO_BACKUP_SWITCH_FROM_PROVIDER = "action_update_auto_backup_switch_from_provider";
    /**
     * Only updateAutoBackupSwitchFromProvider puts this extra; it holds the package that changed
     * the switch.
     */
    static final String EXTRA_CALLING_PACKAGE = "extra_calling_package";

    public static final String EXTRA_PAUSE_WITH_NO_ENOUGH_VOLUME = "extra_pause_with_no_enough_volume";
    public static final String EXTRA_AUTO_BACKUP_ACTION = "extra_auto_backup_action";

    public static final String ACTION_SHOW_RESTORE_NOTIFY = "extra_show_restore_notify_action";
    public static final String ACTION_HIDE_RESTORE_NOTIFY = "extra_hide_restore_notify_action";
    public static final String ACTION_SHOW_BACKUP_NOTIFY = "extra_show_backup_notify_action";

    public static final String ACTION_ALARM_START_SERVICE = "action_alarm_startservice";

    /**
     * 开始备份操作
     *
     * @param autoBackup 是否属于自动备份
     */
    public static void startBackup(boolean autoBackup) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_AUTO_BACKUP_ACTION, autoBackup);
        sendServiceIntent(ACTION_START_BACKUP, bundle);

        // The flag is read back from the same Bundle that was sent, so the tracking event always
        // matches what the service received: true posts DoAutoBackup and false posts DoBackup.
        if (!bundle.getBoolean(EXTRA_AUTO_BACKUP_ACTION, false)) {
            UsageTracker.forPage("BackupActivity").setEventName("DoBackup").postEvent();
        } else {
            UsageTracker.forPage("BackupActivity").setEventName("DoAutoBackup").postEvent();
        }
    }

    /**
     * 停止备份操作
     */
    public static void stopBackup() {
        sendServiceIntent(ACTION_STOP_BACKUP, null);
        UsageTracker.forPage("BackupActivity").setEventName("CancelBackup").postEvent();
    }

    /**
     * 暂停备份操作
     */
    public static void pauseBackup() {
        sendServiceIntent(ACTION_PAUSE_BACKUP, null);
    }

    /**
     * 重试备份操作
     */
    public static void retryBackup() {
        sendServiceIntent(ACTION_RETRY_BACKUP, null);
        UsageTracker.forPage("BackupActivity").setEventName("RetryBackup").postEvent();
    }

    /**
     * 继续备份操作
     */
    public static void continueBackup() {
        sendServiceIntent(ACTION_CONTINUE_BACKUP, null);
    }

    /**
     * 完成备份操作
     */
    public static void completeBackup() {
        sendServiceIntent(ACTION_COMPLETE_BACKUP, null);
    }

    /**
     * 开始恢复操作
     */
    public static void startRestore() {
        sendServiceIntent(ACTION_START_RESTORE, null);
        UsageTracker.forPage("DesktopHomeActivity").setEventName("DoRestore").postEvent();
    }

    /**
     * 停止恢复操作
     */
    public static void stopRestore() {
        sendServiceIntent(ACTION_STOP_RESTORE, null);
        UsageTracker.forPage("RestoreActivity").setEventName("CancelRestore").postEvent();
    }

    /**
     * 重试恢复操作
     */
    public static void retryRestore() {
        sendServiceIntent(ACTION_RETRY_RESTORE, null);
        UsageTracker.forPage("RestoreActivity").setEventName("RetryRestore").postEvent();
    }

    /**
     * 继续恢复操作
     */
    public static void continueRestore() {
        sendServiceIntent(ACTION_CONTINUE_RESTORE, null);
        UsageTracker.forPage("RestoreActivity").setEventName("ResumeRestore").postEvent();
    }

    /**
     * 暂停恢复操作
     */
    public static void pauseRestore() {
        sendServiceIntent(ACTION_PAUSE_RESTORE, null);
        UsageTracker.forPage("RestoreActivity").setEventName("PauseRestore").postEvent();
    }

    /**
     * 完成恢复操作
     */
    public static void completeRestore() {
        sendServiceIntent(ACTION_COMPLETE_RESTORE, null);
    }

    /**
     * 以指定的action启动备份恢复服务
     *
     * @param action 服务要执行的操作
     * @param bundle 附加参数，可为null
     */
    private static void sendServiceIntent(String action, Bundle bundle) {
        // Uses the application context rather than a caller's, so this works from static helpers
        // with no Activity. The explicit component means only BackupRestoreService receives the
        // Intent.
        final Context context = BackupApplication.getAppContext();
        Intent intent = new Intent(context, BackupRestoreService.class);
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // On Android 8.0 and later this must be startForegroundService, and the platform then
        // expects the service to call startForeground soon after it starts. Older versions use the
        // plain startService call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 更新自动备份开关状态，或者进行自动备份任务更新。
     *
     * @param stateChanged 自动备份状态是否发生改变。
     * @param stateOn      自动备份状态是否开启。
     * @param updateType   更新类型
     */
    public static void notifyAutoBackupStateChanged(boolean stateChanged, boolean stateOn, int updateType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_AUTO_BACKUP_STATE_ON, stateOn);
        bundle.putInt(EXTRA_AUTO_BACKUP_ALARM_UPDATE_TYPE, updateType);
        // The Intent is sent whether or not the state changed, so the service still gets
        // updateType when the switch is unchanged. Only a real change posts a tracking event.
        sendServiceIntent(ACTION_NOTIFY_AUTO_BACKUP_STATE_CHANGED, bundle);

        if (stateChanged) {
            UsageTracker.forPage("DesktopHomeActivity").setEventName("ChangeWlanBackupSetting")
                    .putProperty("autoSwitch", String.valueOf(stateOn))
                    .postEvent();
        }
    }

    /**
     * 更新自动备份开关状态，这个状态由ContentProvider传过来。
     *
     * @param stateOn        打开或者关闭。
     * @param callingPackage 来源。
     */
    public static void updateAutoBackupSwitchFromProvider(boolean stateOn, String callingPackage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_AUTO_BACKUP_STATE_ON, stateOn);
        // The update type is fixed here. In AlarmSettingsManager.computeNextBackupTime this type
        // gives a next backup time of now plus three hours.
        bundle.putInt(EXTRA_AUTO_BACKUP_ALARM_UPDATE_TYPE, AlarmSettingsManager.AlarmUpdateType.TYPE_LAST_BACKUP_BASED);
        bundle.putString(EXTRA_CALLING_PACKAGE, callingPackage);
        sendServiceIntent(ACTION_UPDATE_AUTO_BACKUP_SWITCH_FROM_PROVIDER, bundle);
    }

    /**
     * The three notification actions carry no extras and post no tracking events.
     */
    public static void showRestoreNotify() {
        sendServiceIntent(ACTION_SHOW_RESTORE_NOTIFY, null);
    }

    public static void showBackupNotify() {
        sendServiceIntent(ACTION_SHOW_BACKUP_NOTIFY, null);
    }

    public static void hideRestoreNotify() {
        sendServiceIntent(ACTION_HIDE_RESTORE_NOTIFY, null);
    }
}
