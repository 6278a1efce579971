/*
 * Reacts to three system broadcasts about desktop restore and setup. Skipping restore turns
 * auto-backup off. A restore-notify request checks the account's cloud backups and shows a restore
 * tip when any exist. Setup completion forwards a pending auto-backup switch, held by
 * BackupApplication, to the backup service. Intents with a null or unknown action are only logged.
 */
package com.meizu.desktopbackup.compontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.request.mapper.ResponseToDataFunc;
import com.meizu.cloud.util.DeviceId;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.RestoreNotifier;
import com.meizu.desktopbackup.modules.home.model.BackupDataModel;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 接收来自系统发出的请求
 */
public class LauncherRequestReceiver extends BroadcastReceiver {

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
            // TYPE_UNSET turns the switch off without asking for a new auto-backup time.
            AlarmSettingsManager.getInstance().setAutoBackupEnabled(false, AlarmSettingsManager.AlarmUpdateType.TYPE_UNSET);
        } else if (intent.getAction() != null && intent.getAction().equals(RESTORE_NOTIFY_ACTION)) {
            if (!RestoreSession.getInstance().hasMode()) { // 如果有备份数据，同时没在恢复模式中，则进行通知。
                // The cloud is asked off the main thread; the broadcast stays open until it answers.
                final PendingResult pendingResult = goAsync();
                // doFinally runs after both success and error, so the pending broadcast is
                // finished on every path. Without finish, the system would treat the receiver as
                // still running until its timeout.
                hasCloudBackupData(context).doFinally(() -> {
                    if (pendingResult != null) { // null when onReceive is called outside a broadcast
                        pendingResult.finish();
                    }
                }).subscribe(hasData -> {
                    if (hasData) {
                        Logger.warn(TAG, "Has cloud backup data, show restore tip!");
                        RestoreNotifier.getInstance().showRestoreTip();
                    }
                }, throwable -> Logger.info(TAG, "check cloud backup data error, msg = " + throwable));
            }
        } else if (intent.getAction() != null && intent.getAction().equals(DESKTOP_COMPLETE_ACTION)) {
            /*
             * 开机引导完成后，更新自动备份开关。
             */
            if (BackupApplication.isPendingAutoBackupOn() && BackupApplication.getPendingCallingPackage() != null) {
                // Both pending values come from BackupApplication. Only a pending "on" with a
                // known calling package is forwarded, so this call always passes true.
                BackupServiceLauncher.updateAutoBackupSwitchFromProvider(BackupApplication.isPendingAutoBackupOn(), BackupApplication.getPendingCallingPackage());
            }
        }
    }

    /**
     * @return 是否有云备份数据：列出账户的云端桌面备份，有记录时为true。
     */
    private Flowable<Boolean> hasCloudBackupData(Context context) {
        // The chain fetches an auth token, asks BackupDataModel for this device's backup list,
        // unwraps the response into a list of records, and reduces that list to whether it is
        // non-empty. Work runs on the io scheduler and the result arrives on the main thread,
        // where showRestoreTip is called. A failure at any step reaches the error callback in
        // onReceive, so no tip is shown.
        return AuthTokenProvider.getInstance().getTokenAsync(false)
                .flatMap(token -> new BackupDataModel().getBackupList(token,
                        DeviceId.getDeviceId(context), DeviceId.getSerial(), 40))
                .map(new ResponseToDataFunc<List<BackupRecordBean>>())
                .map(records -> !records.isEmpty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
