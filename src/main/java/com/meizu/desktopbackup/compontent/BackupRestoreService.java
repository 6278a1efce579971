/*
 * Runs backup and restore as a started foreground service. Each start intent's action is routed to
 * a BackupPresenterDelegate or a RestorePresenter, and these report back through the view
 * callbacks at the end, which repost to RxBus or the notifiers. The service also acts on its own
 * on WiFi changes (resuming paused work or triggering an overdue auto backup), on account logout
 * (telling running sessions) and on the auto-backup alarm. Presenters are created lazily and
 * dropped after stop or complete, so every start rebuilds them first; the listeners registered in
 * onCreate are removed in onDestroy.
 */
package com.meizu.desktopbackup.compontent;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.meizu.cloud.account.AccountInfoHelper;
import com.meizu.cloud.util.ActivityStack;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.network.NetworkObserver;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.event.BackupEvent;
import com.meizu.desktopbackup.event.RestoreEvent;
import com.meizu.desktopbackup.event.RestoreStalledEvent;
import com.meizu.desktopbackup.event.InstallingAppEvent;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.RestoreNotifier;
import com.meizu.desktopbackup.helper.BackupLockHelper;
import com.meizu.desktopbackup.helper.BackupNotifier;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.helper.LauncherIoHelper;
import com.meizu.desktopbackup.helper.NotificationHelper;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.process.presenter.BackupContract;
import com.meizu.desktopbackup.modules.backup.process.presenter.BackupPresenterDelegate;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.presenter.RestoreContract;
import com.meizu.desktopbackup.modules.restore.process.presenter.RestorePresenter;
import com.meizu.rxbus.RxBus;

/**
 * 备份恢复Service
 */

public class BackupRestoreService extends Service implements OnAccountsUpdateListener, NetworkObserver.NetworkStateListener,
        BackupContract.BackupView, RestoreContract.RestoreView {

    private static final String TAG = "BackupRestoreService";
    /**
     * Id of the foreground notification. startForeground rejects 0, and this fixed value is reused
     * on every start, so the same notification is updated rather than stacked.
     */
    private static final int NOTIFICATION_ID = Integer.MIN_VALUE;

    private AccountManager accountManager;
    private RestoreContract.Presenter restorePresenter;
    private BackupContract.BackupPresenter backupPresenter;
    /**
     * Time of the last WiFi-triggered auto-backup attempt, from System.currentTimeMillis. It
     * starts at 0 for each service instance and is read only by isBackupDue in onWifiStateChanged.
     */
    private long lastWifiAutoBackupTime;
    private NetworkObserver networkObserver;

    /**
     * Handles the in-process auto-backup alarm. It rearms the alarm with TYPE_DAILY_ALT before
     * checking the conditions, so the next run is scheduled even when this one is skipped. It is
     * registered for the retry action too, but ignores it.
     */
    private final DesktopBroadcastReceiver autoBackupAlarmReceiver = new DesktopBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DesktopBroadcastReceiver.ACTION_AUTO_BACKUP_ALARM.equals(intent.getAction())) {
                Logger.debug(TAG, "定时触发自动备份...");
                AlarmSettingsManager.getInstance().scheduleAutoBackup(AlarmSettingsManager.AlarmUpdateType.TYPE_DAILY_ALT);
                BackupRestoreService.this.autoBackupIfNeeded();
            }
        }
    };

    /**
     * Presenters are built before the account listener is added, because
     * addOnAccountsUpdatedListener with updateImmediately true calls onAccountsUpdated at once,
     * and that callback uses them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initPresenters();
        registerAccountListener();
        //注册网络监听
        registerNetworkObserver();
        autoBackupAlarmReceiver.registerAlarmActions(this);
    }

    /**
     * Creates only the missing presenters, so it can run on every start without discarding one in
     * mid-session; it is the only place they are built.
     */
    private void initPresenters() {
        if (restorePresenter == null) {
            restorePresenter = new RestorePresenter(this);
        }
        if (backupPresenter == null) {
            backupPresenter = new BackupPresenterDelegate(this);
        }
    }

    /**
     * Dropping the reference ends this presenter for the service; the next start intent builds a
     * fresh one through initPresenters.
     */
    private void releaseRestorePresenter() {
        restorePresenter = null;
    }

    private void releaseBackupPresenter() {
        backupPresenter = null;
    }

    /**
     * 注册网络监听
     */
    private void registerNetworkObserver() {
        networkObserver = NetworkObserver.getInstance(this);
        networkObserver.register(this);
    }

    /**
     * The AccountManager is stored before the permission check, so onDestroy's null test passes
     * either way. Without GET_ACCOUNTS no listener is added, and logout goes unobserved.
     */
    private void registerAccountListener() {
        accountManager = AccountManager.get(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            Logger.info(TAG, "has no get account permission");
            return;
        }
        // A null handler delivers the callbacks on the main thread, and true makes the first call
        // happen right away with the current accounts.
        accountManager.addOnAccountsUpdatedListener(this, null, true);
    }

    /**
     * A start with an intent rebuilds any released presenter and goes foreground before handling
     * the action, so a foreground-service start is answered before any work begins. Without an
     * intent, notifications are cleared and a restore flagged as started is reported finished to
     * the launcher, but the flag itself stays set.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            initPresenters();
            startForegroundNotification();
            handleAction(intent);
        } else {
            //Service被杀掉时Intent为空
            Logger.debug(TAG, "app is killed, restart service");
            BackupNotifier.getInstance().clearNotifications();
            RestoreNotifier.getInstance().clearTip();

            if (BackupPrefs.isRestoreStarted(getApplicationContext())) {
                Logger.debug(TAG, "service restarted, notifyLauncherRestoreFinished");
                LauncherIoHelper.notifyLauncherRestoreFinished();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every start intent must carry an action, since a switch on a null String throws
     * NullPointerException; unknown actions fall through and do nothing. Stop and complete release
     * their presenter after calling it, so a later command for that flow reaches a freshly built
     * presenter.
     */
    private void handleAction(Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case "action_start_backup":
                backupPresenter.start(intent.getExtras());
                break;
            case "action_stop_backup":
                backupPresenter.stop();
                releaseBackupPresenter();
                break;
            case "action_retry_backup":
                backupPresenter.retry();
                break;
            case "action_pause_backup":
                backupPresenter.pause();
                break;
            case "action_continue_backup":
                backupPresenter.resume();
                break;
            case "action_complete_backup":
                backupPresenter.complete();
                releaseBackupPresenter();
                break;
            case "action_start_restore":
                restorePresenter.startRestore();
                break;
            case "action_stop_restore":
                restorePresenter.stopRestore();
                releaseRestorePresenter();
                break;

            case "action_retry_restore":
                restorePresenter.retryRestore();
                break;

            case "action_continue_restore":
                restorePresenter.resumeRestore();
                break;

            case "action_pause_restore":
                restorePresenter.pauseRestore();
                break;

            case "action_complete_restore":
                restorePresenter.completeRestore();
                releaseRestorePresenter();
                break;

            case "action_notify_auto_backup_state_changed":
                //自动备份开关状态改变,以此Action为标识
                boolean autoState = intent.getBooleanExtra("auto_backup_state_on", false);
                Logger.warn(TAG, "重置自动备份时间/取消自动备份....自动备份开关是否打开: " + autoState);

                // With the switch on, the alarm is rescheduled using the sender's update type, or
                // TYPE_UNSET when the extra is missing; with it off, the alarm is cancelled.
                if (autoState) {
                    int updateType = intent.getIntExtra("extra_auto_backup_alarm_update_type", AlarmSettingsManager.AlarmUpdateType.TYPE_UNSET);
                    AlarmSettingsManager.getInstance().scheduleAutoBackup(updateType);
                } else {
                    AlarmSettingsManager.getInstance().cancelAlarm();
                }
                break;
            case "action_update_auto_backup_switch_from_provider":
                boolean autoBackupState = intent.getBooleanExtra("auto_backup_state_on", false);
                int alarmType = intent.getIntExtra("extra_auto_backup_alarm_update_type", AlarmSettingsManager.AlarmUpdateType.TYPE_UNSET);
                Logger.debug(TAG, "外部应用[" + intent.getStringExtra("extra_calling_package") + "]修改自动备份开关，是否打开自动备份开关： " + autoBackupState
                        + ", 是否在WiFi状态： " + NetworkUtils.isWifiConnected(this));
                // The switch is stored first. A backup then starts at once only if the switch was
                // turned on, WiFi is connected and no activity is on top, and the session is
                // marked dirty before startBackup(true).
                AlarmSettingsManager.getInstance().setAutoBackupEnabled(autoBackupState, alarmType);
                if (autoBackupState && NetworkUtils.isWifiConnected(this) && !ActivityStack.getInstance().isAnyActivityOnTop()) {
                    BackupSession.getInstance().setDirty(true);
                    BackupServiceLauncher.startBackup(true);
                }
                break;
            case "extra_show_restore_notify_action":
                restorePresenter.showRestoreNotify();
                break;
            case "extra_hide_restore_notify_action":
                // Hides the restore tip directly, then lets the presenter hide its own restore
                // notification.
                RestoreNotifier.getInstance().hideTip();
                restorePresenter.hideRestoreNotify();
                break;
            case "extra_show_backup_notify_action":
                backupPresenter.showNotifyWhenBackground();
                break;

            //由BackupControlReceiver收到静态闹钟广播后启动
            case "action_alarm_startservice":
                Logger.debug(TAG, "定时触发自动备份...");
                // Follows the same sequence as the dynamic alarm receiver: rearm the alarm first,
                // then check and run.
                AlarmSettingsManager.getInstance().scheduleAutoBackup(AlarmSettingsManager.AlarmUpdateType.TYPE_DAILY_ALT);
                autoBackupIfNeeded();
                break;
        }
    }

    /**
     * Builds an empty notification each time. On O and later the builder comes from
     * NotificationHelper; earlier releases use the plain constructor.
     */
    private void startForegroundNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = NotificationHelper.createBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.build();

        startForeground(NOTIFICATION_ID, notification);
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    /**
     * Starts an automatic backup only when all six checks pass: switch on, WiFi connected, no
     * backup lock, no restore started, no backup session state and no activity on top. Before
     * starting, it finishes every activity in the stack and marks the session dirty. Any exception
     * from the checks or the launch is printed and swallowed, so neither the alarm nor the WiFi
     * handler that calls this is interrupted.
     */
    private void autoBackupIfNeeded() {
        try {
            Logger.debug(TAG, "自动备份前检查自动备份开关和网络状态，自动备份开关： " + AlarmSettingsManager.getInstance().isAutoBackupEnabled() + ", 网络是否为WiFi: " +
                    NetworkUtils.isWifiConnected(this) + ", 备份锁： " + BackupLockHelper.isLocked() + ", restore start = " + RestoreSession.getInstance().isStarted() + ", backup start = "
                    + BackupSession.getInstance().hasSessionState() + ", backup foreground = " + ActivityStack.getInstance().isAnyActivityOnTop());

            if (AlarmSettingsManager.getInstance().isAutoBackupEnabled() &&
                    NetworkUtils.isWifiConnected(this) &&
                    !BackupLockHelper.isLocked() &&
                    !RestoreSession.getInstance().isStarted() &&
                    !BackupSession.getInstance().hasSessionState() &&
                    !ActivityStack.getInstance().isAnyActivityOnTop()
                    ) {
                Logger.error(TAG, "start autoBackup");

                ActivityStack.getInstance().finishAll();

                BackupSession.getInstance().setDirty(true);
                BackupServiceLauncher.startBackup(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On connecting with an account, a paused restore resumes first, otherwise a paused backup,
     * otherwise an overdue auto backup is tried. When isBackupDue accepts the stored time, that
     * time is set to now before autoBackupIfNeeded runs, so even if that call skips because the
     * switch is off, the next reconnect is judged against the new time. On disconnecting with an
     * account, pauseBackup is sent whether or not a backup is running; with no account, nothing
     * happens.
     */
    @Override
    public void onWifiStateChanged(boolean isConnected) {
        Logger.debug(TAG, "BackupRestoreService监听网络状态， 是否切换到WiFi： " + isConnected
                + ", 魅族账户是否登录: " + AccountInfoHelper.hasAccount(this));
        if (isConnected && AccountInfoHelper.hasAccount(this)) {
            if (RestoreSession.getInstance().isPaused()) {
                Logger.debug(TAG, "恢复暂停时，切换到WiFi下，继续恢复");
                BackupServiceLauncher.continueRestore();
            } else if (BackupSession.getInstance().isPaused()) {
                Logger.debug(TAG, "备份暂停时，切换到wifi下，继续备份");
                BackupServiceLauncher.continueBackup();
            } else {
                //未开启备份、恢复等操作时，自动备份逻辑
                if (!RestoreSession.getInstance().isStarted() && !BackupSession.getInstance().hasSessionState() &&
                        AlarmSettingsManager.getInstance().isBackupDue(lastWifiAutoBackupTime)) {
                    //当自动备份开关打开时由于网络原因未触发自动备份开关，切换到wifi状态下触发自动备份
                    lastWifiAutoBackupTime = System.currentTimeMillis();
                    Logger.debug(TAG, "当自动备份开关打开时由于网络原因未触发自动备份开关，切换到wifi状态下触发自动备份...");
                    autoBackupIfNeeded();
                }
            }
        } else if (!isConnected && AccountInfoHelper.hasAccount(this)) {
            Logger.debug(TAG, "备份时，wifi关了，暂停备份");
            BackupServiceLauncher.pauseBackup();
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Undoes onCreate's registrations and drops the foreground notification. unregisterActions
     * relies on the earlier registerAlarmActions, since unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        Logger.debug(TAG, "BackupRestoreService destroyed");
        if (accountManager != null) {
            accountManager.removeOnAccountsUpdatedListener(this);
        }
        networkObserver.unregister();
        autoBackupAlarmReceiver.unregisterActions(this);
        stopForegroundNotification();
        super.onDestroy();
    }


    /**
     * Acts only when no account remains: each flow with a started session is told about the
     * logout, and backup is also given the backupLauncher string. With an account present, the
     * update is ignored.
     */
    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Logger.debug(TAG, "account update broadcast， has meizu account： " + AccountInfoHelper.hasAccount(this) + ", restore has started: " +
        RestoreSession.getInstance().isStarted() + ", backup has started： " + BackupSession.getInstance().hasSessionState());
        if (!AccountInfoHelper.hasAccount(this)) {
            if (RestoreSession.getInstance().isStarted()) {
                restorePresenter.onAccountLogout();
            }

            if (BackupSession.getInstance().hasSessionState()) {
                backupPresenter.logout(getString(R.string.backupLauncher));
            }
        }
    }

    //恢复
    @Override
    public void onSessionState(RestoreSession.State sessionState, String group) {
        RxBus.getInstance().post(new RestoreEvent(RestoreEvent.RestoreEventType.SESSION_STATE, sessionState, group));
    }

    @Override
    public void onSessionStateChanged(RestoreSession.State sessionState, String group) {
        RxBus.getInstance().post(new RestoreEvent(RestoreEvent.RestoreEventType.APP_ENTRY, sessionState, group));
    }

    /**
     * Any tip on show is hidden first; only a manual pause shows the restoreLauncher tip again,
     * while an automatic pause leaves it hidden.
     */
    @Override
    public void showPauseState(boolean isAutoPause) {
        RestoreNotifier.getInstance().hideTip();
        if (!isAutoPause) {
            RestoreNotifier.getInstance().showTip(getString(R.string.restoreLauncher));
        }
    }

    @Override
    public void showRestoreStalled() {
        RxBus.getInstance().post(new RestoreStalledEvent());
    }

    @Override
    public void showInstallingAppTip() {
        RxBus.getInstance().post(new InstallingAppEvent());

    }

    //备份
    @Override
    public void onSessionState(BackupSession.SessionState state, String message) {
        RxBus.getInstance().post(new BackupEvent(BackupEvent.BackupEventType.SESSION_STATE, state, message));
    }

    @Override
    public void onSessionStateChanged(BackupSession.SessionState sessionState, String group) {
        RxBus.getInstance().post(new BackupEvent(BackupEvent.BackupEventType.APP_ENTRY, sessionState, group));
    }

    @Override
    public void onProgress(String name, int progress, double speed) {
        BackupNotifier.getInstance().showProgress(name, progress, speed);
    }

    public void onBackupPauseChanged(boolean isAutoPause) {

    }
}
