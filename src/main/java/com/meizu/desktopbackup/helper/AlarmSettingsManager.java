/*
 * Schedules the auto-backup and retry alarms through AlarmManager and holds the auto-backup
 * switch, which is mirrored in BackupPrefs. Turning the switch on or off sends the new state to
 * the backup service through BackupServiceLauncher, while disableAutoBackup cancels the alarm
 * directly. Alarm times come from computeNextBackupTime, which combines the current time, the last
 * backup time from BackupPrefs and an update type. scheduleAutoBackup and scheduleServiceStart
 * share one PendingIntent, so a new alarm replaces the pending one and cancelAlarm removes
 * whichever is set.
 */
package com.meizu.desktopbackup.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateFormat;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.statistics.UsageTracker;

import java.util.Calendar;

/**
 * 闹钟管理器，负责自动备份的定时任务
 */
public class AlarmSettingsManager {
    private static final String TAG = "AlarmSettingsManager";

    /**
     * 86,400,000 ms here and 10,800,000 ms for three hours; both products fit in int before being
     * widened to long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    private static final long THREE_HOURS_MILLIS = 3 * 60 * 60 * 1000;

    /**
     * Chooses how computeNextBackupTime picks the next alarm time; TYPE_UNSET means nothing is
     * scheduled.
     */
    public interface AlarmUpdateType {
        int TYPE_UNSET = -1;
        int TYPE_LAST_BACKUP_BASED = 0;
        int TYPE_INTERVAL_BASED = 1;
        int TYPE_SHORT_DELAY = 2;
        int TYPE_DAILY = 3;
        int TYPE_DAILY_ALT = 4;
        int TYPE_IMMEDIATE = 5;
    }

    private static AlarmSettingsManager instance;

    private Context context;
    private AlarmManager alarmManager;
    /**
     * Cached copy of the switch, read from BackupPrefs once in the constructor and written back to
     * BackupPrefs on every change.
     */
    private boolean autoBackupEnabled;

    private AlarmSettingsManager() {
        context = BackupApplication.getAppContext();
        // 获取Alarm服务的引用
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 获取是否打开自动备份开关的状态
        autoBackupEnabled = BackupPrefs.isAutoBackup(context);
    }

    /**
     * Lazy singleton created on first use, so BackupApplication's context must exist by then.
     */
    public static AlarmSettingsManager getInstance() {
        if (instance == null) {
            synchronized (AlarmSettingsManager.class) {
                instance = new AlarmSettingsManager();
            }
        }
        return instance;
    }

    public boolean isAutoBackupEnabled() {
        return this.autoBackupEnabled;
    }

    public void setAutoBackupEnabled(boolean autoBackup, int alarmUpdateType) {
        Logger.debug(TAG, "更新自动备份开关，是否打开自动备份开关: " + autoBackup);
        // changed only decides whether BackupServiceLauncher posts a tracking event. The service
        // Intent, with alarmUpdateType, is sent in every case.
        boolean changed = this.autoBackupEnabled != autoBackup;
        this.autoBackupEnabled = autoBackup;
        BackupPrefs.setAutoBackup(context, autoBackup);
        BackupServiceLauncher.notifyAutoBackupStateChanged(changed, this.autoBackupEnabled, alarmUpdateType);
    }

    /**
     * 禁用自动备份并取消自动备份定时器
     */
    public void disableAutoBackup() {
        Logger.debug(TAG, "更新自动备份开关，是否打开自动备份开关: " + false);

        boolean changed = this.autoBackupEnabled != false;
        this.autoBackupEnabled = false;
        BackupPrefs.setAutoBackup(context, false);
        // 取消定时器
        AlarmSettingsManager.getInstance().cancelAlarm();
        if (changed) {
            UsageTracker.forPage("DesktopHomeActivity")
                    .setEventName("ChangeWlanBackupSetting")
                    .putProperty("autoSwitch", String.valueOf(false))
                    .postEvent();
        }
    }

    /**
     * 设置重试备份的重复定时器
     *
     * @param initialDelaySeconds  首次触发的延迟，单位秒
     * @param retryIntervalSeconds 重复间隔，单位秒
     */
    public void scheduleRetryBackup(long initialDelaySeconds, long retryIntervalSeconds) {
        // Cancelling first removes any earlier retry alarm, because an equal PendingIntent is
        // created again below. Example: a delay of 60 and an interval of 300 fire first after one
        // minute, then every five minutes.
        alarmManager.cancel(createRetryBackupIntent());
        PendingIntent pendingIntent = createRetryBackupIntent();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Logger.warn(TAG, "set retry backup alarm");
        calendar.add(Calendar.SECOND, (int) initialDelaySeconds);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), retryIntervalSeconds * 1000, pendingIntent);
    }

    public PendingIntent createRetryBackupIntent() {
        Intent intent = new Intent();
        intent.setAction("action_retry_backup_alarm");
        // Request code 0 and no flags make each call return an equal PendingIntent, which is what
        // lets cancel match the alarm set earlier.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    /**
     * 安排自动备份的启动
     */
    public void scheduleAutoBackup(int alarmUpdateType) {
        // TYPE_UNSET leaves any alarm that is already set untouched; only cancelAlarm removes it.
        if (alarmUpdateType == AlarmUpdateType.TYPE_UNSET) {
            return;
        }

        long nextAutoBackupTime = computeNextBackupTime(alarmUpdateType);
        Logger.warn(TAG, "下次自动备份时间 = " + DateFormat.format("yyyy-MM-dd kk:mm", nextAutoBackupTime) +
                ", 更新类型 = " + alarmUpdateType);
        // From Android 6.0, setExactAndAllowWhileIdle also fires in Doze. From 4.4, set became
        // inexact, so setExact is needed to hit the chosen time. Before 4.4, set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAutoBackupTime, createStaticAlarmIntent());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAutoBackupTime, createStaticAlarmIntent());
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAutoBackupTime, createStaticAlarmIntent());
        }
    }

    /**
     * 安排服务的启动
     */
    public void scheduleServiceStart() {
        // Always uses TYPE_INTERVAL_BASED, so the alarm lands three hours or one day ahead,
        // depending on the time since the last backup.
        long nextAutoBackupTime = computeNextBackupTime(AlarmUpdateType.TYPE_INTERVAL_BASED);
        Logger.warn(TAG, "下次开启服务时间=" + DateFormat.format("yyyy-MM-dd kk:mm", nextAutoBackupTime));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAutoBackupTime, createStaticAlarmIntent());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAutoBackupTime, createStaticAlarmIntent());
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAutoBackupTime, createStaticAlarmIntent());
        }
    }


    /**
     * 计算下次自动备份时间
     */
    private long computeNextBackupTime(int updateType) {
        long currentTime = System.currentTimeMillis();
        long lastBackupTime = BackupPrefs.getLastBackupTime(context);
        // abs keeps the gap positive when the stored last backup time is later than the current
        // clock.
        long backupInterval = Math.abs(currentTime - lastBackupTime);
        Logger.warn(TAG, "计算下次自动备份的时间, 参数为： currentTime = " +
                DateFormat.format("yyyy-MM-dd kk:mm", currentTime) + ", lastBackupTime = " +
                DateFormat.format("yyyy-MM-dd kk:mm", lastBackupTime) + ", interval(ms) = " + backupInterval);

        // A type with no case, such as TYPE_UNSET, returns the last backup time itself.
        long nextBackupTime = lastBackupTime;
        // 根据更新类型，计算下次备份任务时间。
        switch (updateType) {
            case AlarmUpdateType.TYPE_LAST_BACKUP_BASED:
            case AlarmUpdateType.TYPE_SHORT_DELAY:
                nextBackupTime = currentTime + THREE_HOURS_MILLIS;
                break;
            case AlarmUpdateType.TYPE_INTERVAL_BASED:
                long evenTime = ONE_DAY_MILLIS;
                // Example: a last backup 22 hours ago is at least 21 hours, so the next time is
                // now plus 3 hours. A last backup 5 hours ago gives now plus 24 hours.
                if (backupInterval >= (ONE_DAY_MILLIS - THREE_HOURS_MILLIS)) { // 去掉三个小时，容忍
                    evenTime = THREE_HOURS_MILLIS;
                }
                nextBackupTime = currentTime + evenTime;
                break;
            case AlarmUpdateType.TYPE_DAILY:
            case AlarmUpdateType.TYPE_DAILY_ALT:
                nextBackupTime = currentTime + ONE_DAY_MILLIS;
                break;
            case AlarmUpdateType.TYPE_IMMEDIATE:
                nextBackupTime = currentTime;
                break;
        }

        return nextBackupTime;
    }

    // 是否需要启动备份
    public boolean isBackupDue(long scheduledAlarmTime) {
        long currentTime = System.currentTimeMillis();
        // 开机超过80秒，且当前时间与预定时间相差超过三小时
        long bootTime = SystemClock.elapsedRealtime();
        // Example: 5 minutes after boot, an alarm scheduled 4 hours ago with a last backup 30
        // hours ago gives true. The same case with a last backup 20 hours ago, or with the alarm 2
        // hours ago, gives false. Within the first 80 seconds of uptime the result is always
        // false.
        if (bootTime > 80 * 1000 && Math.abs(currentTime - scheduledAlarmTime) > THREE_HOURS_MILLIS) {
            if (Math.abs(currentTime - BackupPrefs.getLastBackupTime(context)) >= ONE_DAY_MILLIS) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 取消自动备份定时器
     */
    public void cancelAlarm() {
        Logger.debug(TAG, "cancel mAlarmManager");
        // The Intent is rebuilt with the same action and package, so cancel matches an alarm set
        // by either schedule method.
        alarmManager.cancel(createStaticAlarmIntent());
    }

    /**
     * 创建自动备份的启动任务
     */
    private PendingIntent createAutoBackupIntent() {
        Intent intent = new Intent("action_auto_backup_alarm");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * 创建自动备份的启动任务，只发给本应用
     *
     * @return 自动备份定时器的PendingIntent
     */
    private PendingIntent createStaticAlarmIntent() {
        Intent intent = new Intent("action_auto_backup_alarm_static");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

}
