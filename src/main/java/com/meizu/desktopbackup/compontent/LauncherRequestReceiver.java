package com.meizu.desktopbackup.compontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.BackupCleaner;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;

/**
 * 接收来自系统发出的请求
 */
public class LauncherRequestReceiver extends BroadcastReceiver {

    /**
     * The other three actions are delivered by the system on boot-time flows; any other action, or
     * a null one, is ignored.
     */
    private static final String TAG = "LauncherRequestReceiver";

    private static final String RESTORE_DESKTOP_ACTION = "com.meizu.mstore.intent.restoredesktop";
    private static final String SKIP_RESTORE_DESKTOP_ACTION = "com.meizu.mstore.intent.skiprestoredesktop";
    private static final String RESTORE_NOTIFY_ACTION = "com.meizu.mstore.intent.restore.notify";
    private static final String DESKTOP_COMPLETE_ACTION = "com.meizu.setup.intent.desktop.complete";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.warn(TAG, "Receive intent!");

        if (intent.getAction() != null && intent.getAction().equals(SKIP_RESTORE_DESKTOP_ACTION)) {
            /*
             * 跳过了恢复桌面，则关闭自动备份。
             */
            Logger.warn(TAG, "LauncherRequestReceiver: skip restore desktop receive, 设置自动备份开关为false");
            // -1 equals AlarmUpdateType.TYPE_UNSET, so the switch is turned off without asking for
            // a new auto-backup time.
            AlarmSettingsManager.getInstance().setAutoBackupEnabled(false, -1);
        } else if (intent.getAction() != null && intent.getAction().equals(RESTORE_NOTIFY_ACTION)) {
            // The tip is shown only when both hold: backup data exists and no restore mode is
            // active.
            if (hasCloudBackupData() && !RestoreSession.getInstance().hasMode()) { // 如果有备份数据，同时没在恢复模式中，则进行通知。
                Logger.warn(TAG, "Has cloud backup data, show restore tip!");
                BackupCleaner.getInstance().showRestoreTip();
            }
        } else if (intent.getAction() != null && intent.getAction().equals(DESKTOP_COMPLETE_ACTION)) {
            /*
             * 开机引导完成后，更新自动备份开关。
             */
            if (BackupApplication.isLoggedIn() && BackupApplication.getToken() != null) {
                // The switch value passed is the login state, and the token goes in the
                // calling-package slot.
                BackupServiceLauncher.updateAutoBackupSwitchFromProvider(BackupApplication.isLoggedIn(), BackupApplication.getToken());
            }
        }
    }

    /**
     * @return 是否有云备份数据。
     */
    private boolean hasCloudBackupData() {
        return false;
    }
}
