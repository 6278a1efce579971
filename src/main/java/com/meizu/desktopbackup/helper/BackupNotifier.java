/*
 * Turns the shared backup session's state into system notifications from one lazily created
 * instance. refreshState reads the session state and picks a show method. Each show method passes
 * the shouldNotify gate, builds through the inherited createBuilder, sets icons and posts.
 * Running, status, paused, progress and both error notices share one ID, so each replaces the
 * last. The finished notice clears all notifications and posts under its own ID, and the logout
 * tip uses a third. The enabled flag is switched on by refreshState and off by disable.
 */
package com.meizu.desktopbackup.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.model.BackupSession.SessionState;
import com.meizu.desktopbackup.util.PropertyReader;
import com.meizu.desktopbackup.util.SpeedFormatter;

public final class BackupNotifier extends NotificationHelper {
    /**
     * The three IDs are consecutive, so progress, completion and failure each get their own slot;
     * posting again with an ID already shown replaces that notification rather than adding one.
     */
    private static final int ID_PROGRESS = 0x258;

    private static final int ID_COMPLETE = ID_PROGRESS + 1;

    private static final int ID_FAILED = ID_PROGRESS + 2;

    /**
     * Each status icon is handed to the helper's setNotificationIcon and, if that returns false,
     * decoded as the large icon; each status-bar icon is used as the small icon.
     */
    private static final int statusIconBackup = R.drawable.mz_status_ic_desktop_backup_local;

    private static final int statusBarIconBackup = R.drawable.mz_stat_sys_desktop_backup_local;

    private static final int statusIconFail = R.drawable.mz_status_ic_desktop_backup_fail_local;

    private static final int statusBarIconFail = R.drawable.mz_stat_sys_desktop_fail_local;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BackupNotifier instance;

    public static BackupNotifier getInstance() {
        if (instance == null) {
            synchronized (BackupNotifier.class) {
                if (instance == null) {
                    instance = new BackupNotifier();
                }
            }
        }
        return instance;
    }

    private boolean enabled = true;

    private Context context;

    private NotificationManager notificationManager;

    /**
     * The constructor dereferences the application context at once, so
     * BackupApplication.getAppContext must already return a context when getInstance is first
     * called.
     */
    private BackupNotifier() {
        context = BackupApplication.getAppContext();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Re-enables notifications, then redraws the one matching the current session state. States
     * not listed, and UPLOAD_APP when there is no current app or it isn't selected, post nothing
     * and leave existing notifications as they are.
     */
    public void refreshState() {
        enabled = true;
        SessionState state = BackupSession.getInstance().getSessionState();
        switch (state) {
            case UPLOAD_APP:
                BackupAppInfo app = BackupSession.getInstance().getCurrentApp();
                if (app != null
                        && BackupSession.getInstance().hasSelectedPackage(
                        app.getPackageName())) {

                    // No transfer figures are known here, so the bar starts at 0% and 0 speed
                    // until the next showProgress call.
                    showProgress(app.getApkName(), 0, 0);
                }
                break;
            case PAUSE:
                showPaused();
                break;
            case END_SUCCESS:
                showFinished(false);
                break;
            case END_ERROR:
                showFinished(true);
                break;
            case END_CONFIG_ERROR:
                showConfigError();
                break;
            case ERROR:
                showBackupError();
                break;
            default:
                break;
        }
    }

    /**
     * After this, every show method with a clean session returns early until refreshState runs.
     * Error and failed-finish notices still post when the session is dirty.
     */
    public void disable() {
        this.enabled = false;
        clearNotifications();
    }

    /**
     * cancelAll removes every notification this app has posted, including the logout tip and
     * completion notices.
     */
    public void clearNotifications() {
        notificationManager.cancelAll();
    }

    /**
     * Skips the shouldNotify gate, so it posts even after disable(). Its ID keeps it from
     * replacing a progress or error notice. Tapping opens a PendingIntent that wraps an empty
     * Intent, and auto-cancel removes the notice.
     */
    public void showLogoutTip(String username) {
        String contentText = context.getResources().getString(R.string.logoutTip);

        Notification.Builder ibuilder = createBuilder(context);
        ibuilder.setSmallIcon(statusBarIconFail).setContentTitle(username);
        ibuilder.setContentText(contentText).setWhen(System.currentTimeMillis());
        ibuilder.setContentIntent(PendingIntent.getActivity(context, 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        ibuilder.setWhen(0);
        ibuilder.setOngoing(false);
        ibuilder.setAutoCancel(true);

        // The fully qualified class is a different NotificationHelper from this class's
        // superclass. If it can't set the icon, the same resource is decoded into a bitmap as the
        // large icon.
        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(ibuilder,
                statusIconFail)) {
            ibuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), statusIconFail));
        }

        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(ibuilder);

        notificationManager.notify(ID_FAILED, ibuilder.build());
    }

    /**
     * The result is true when enabled and the session is not dirty, or when the session is dirty
     * and the caller passed true. For example, a dirty session with showWhenDirty=false gives
     * false even while enabled. A dirty session with showWhenDirty=true gives true even after
     * disable().
     */
    private boolean shouldNotify(boolean showWhenDirty) {
        boolean dirty = BackupSession.getInstance().isDirty();
        return enabled && !dirty || dirty && showWhenDirty;
    }

    /**
     * Ongoing, so the user can't swipe it away. It sits in the progress slot until a later
     * progress, pause, error or cancel call replaces or removes it.
     */
    public void showBackupRunning() {
        if (!shouldNotify(false)) {
            return;
        }

        String titleText = context.getResources().getString(R.string.backupLauncher);
        String contentText = context.getResources().getString(R.string.check_app);

        Notification.Builder builder = createBuilder(context);
        builder.setSmallIcon(statusBarIconBackup).setContentTitle(titleText);
        builder.setContentText(contentText).setWhen(System.currentTimeMillis());
        builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.desktopHomePendingIntent(context));
        builder.setOngoing(true);

        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(builder,
                statusIconBackup)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    statusIconBackup));
        }

        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(builder);
        notificationManager.notify(ID_PROGRESS, builder.build());
    }

    /**
     * Same as showBackupRunning except the text is whatever message the session currently holds.
     */
    public void showBackupStatus() {
        if (!shouldNotify(false)) {
            return;
        }

        String titleText = context.getResources().getString(R.string.backupLauncher);
        String contentText = BackupSession.getInstance().getSessionMessage();

        Notification.Builder builder = createBuilder(context);
        builder.setSmallIcon(statusBarIconBackup).setContentTitle(titleText);
        builder.setContentText(contentText).setWhen(System.currentTimeMillis());
        builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.desktopHomePendingIntent(context));
        builder.setOngoing(true);

        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(builder,
                statusIconBackup)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    statusIconBackup));

        }

        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(builder);
        notificationManager.notify(ID_PROGRESS, builder.build());
    }

    /**
     * Uses shouldNotify(true), so a dirty session still shows this even after disable(). It is
     * neither ongoing nor auto-cancel: the user can swipe it away, but tapping does not remove it.
     * It replaces any progress notice in the shared slot.
     */
    public void showBackupError() {
        if (!shouldNotify(true)) {
            return;
        }

        String titleText = context.getResources().getString(R.string.backupLauncher);
        String contentText = context.getResources().getString(
                R.string.backup_launcher_error);

        Notification.Builder ibuilder = createBuilder(context);
        ibuilder.setSmallIcon(statusBarIconFail).setContentTitle(titleText);
        ibuilder.setContentText(contentText).setWhen(System.currentTimeMillis());
        ibuilder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.desktopHomePendingIntent(context));
        ibuilder.setOngoing(false);
        ibuilder.setAutoCancel(false);

        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(ibuilder,
                statusIconFail)) {
            ibuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    statusIconFail));
        }

        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(ibuilder);
        notificationManager.notify(ID_PROGRESS, ibuilder.build());
    }

    /**
     * The title uses the error string and the body the exception tip. Auto-cancel removes it on
     * tap, and like showBackupError it shows on a dirty session even when disabled.
     */
    public void showConfigError() {
        if (!shouldNotify(true)) {
            return;
        }

        String titleText = context.getResources().getString(R.string.backup_launcher_error);
        String contentText = context.getResources().getString(
                R.string.backupDesktopExceptionTip);

        Notification.Builder builder =  createBuilder(context);
        builder.setSmallIcon(statusBarIconFail).setContentTitle(titleText);
        builder.setContentText(contentText).setWhen(System.currentTimeMillis());
        builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.desktopHomePendingIntent(context));
        builder.setAutoCancel(true);

        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(builder,
                statusIconFail)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    statusIconFail));
        }

        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(builder);

        notificationManager.notify(ID_PROGRESS, builder.build());
    }

    /**
     * Also ongoing, so a pause notice stays until progress resumes or the slot is cancelled.
     */
    public void showPaused() {
        if (!shouldNotify(false)) {
            return;
        }

        String titleText = context.getResources().getString(R.string.launcherBackupPause);
        String contentText = context.getResources().getString(
                R.string.launcherBackupStopped);

        Notification.Builder builder = createBuilder(context);
        builder.setSmallIcon(statusBarIconBackup).setContentTitle(titleText);
        builder.setContentText(contentText).setWhen(System.currentTimeMillis());
        builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.desktopHomePendingIntent(context));
        builder.setOngoing(true);

        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(builder,
                statusIconBackup)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    statusIconBackup));
        }

        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(builder);
        notificationManager.notify(ID_PROGRESS, builder.build());
    }

    /**
     * Updates the progress notice many times in place. setOnlyAlertOnce keeps each update from
     * sounding or vibrating again. setWhen(0) keeps the timestamp from changing on every update.
     */
    public void showProgress(String name, int percentage, double bytesPerSecond) {
        if (!shouldNotify(false)) {
            return;
        }

        Notification.Builder ibuilder = createBuilder(context);

        ibuilder.setSmallIcon(statusBarIconBackup);

        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(ibuilder,
                statusIconBackup)) {
            ibuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    statusIconBackup));
        }

        ibuilder.setOngoing(true);
        ibuilder.setOnlyAlertOnce(true);
        ibuilder.setWhen(0);
        ibuilder.setAutoCancel(false);

        String icontent = "";
        // Names of 10 characters or fewer are kept whole; longer ones are cut to 8 plus "...". For
        // example, "CalendarBackup" (14 chars) at 42% gives "Calendar...  42%  " followed by the
        // formatted speed.
        icontent += name.length() > 10 ? name.substring(0, 8) + "..." : name;
        icontent += String.format("  %d", percentage) + "%";
        icontent += String.format("  %s", SpeedFormatter.formatSpeed(bytesPerSecond));
        ibuilder.setContentTitle(context.getResources().getString(R.string.backupLauncher));
        ibuilder.setContentText(icontent);
        // The bar maximum is fixed at 100, so percentage is expected in 0–100; it is not clamped
        // here.
        ibuilder.setProgress(100, percentage, false);

        PropertyReader.applyNotificationStyle(context, ibuilder);
        ibuilder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.desktopHomePendingIntent(context));

        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(ibuilder);

        notificationManager.notify(ID_PROGRESS, ibuilder.getNotification());
    }

    /**
     * The progress ID is shared, so this also removes a running, status, paused or error notice.
     */
    public void cancelProgress() {
        notificationManager.cancel(ID_PROGRESS);
    }

    /**
     * With hasError=false a dirty session suppresses the notice. With hasError=true it shows on a
     * dirty session even after disable(). Before posting under the completion ID it clears all
     * notifications, so the ongoing progress notice does not remain beside the result.
     */
    public void showFinished(boolean hasError) {
        if (!shouldNotify(hasError)) {
            return;
        }
        clearNotifications();
        Notification.Builder builder = createBuilder(context);
        // On error a tap opens the desktop home screen and the body is the session message. On
        // success the tap target wraps an empty Intent and the body is a fixed success string.
        if (hasError) {
            builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.desktopHomePendingIntent(context));
            builder.setContentTitle(context.getResources().getString(
                    R.string.backup_launcher_complete));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(context, 0,
                    new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setContentTitle(context.getResources().getString(
                    R.string.backup_launcher_success));
        }
        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(builder,
                statusIconBackup)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    statusIconBackup));
        }
        builder.setSmallIcon(statusBarIconBackup);
        builder.setWhen(0);
        builder.setOngoing(false);
        builder.setAutoCancel(true);

        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(builder);
        String contentText;
        if (hasError) {
            contentText = BackupSession.getInstance().getSessionMessage();
        } else {
            contentText = context.getString(R.string.backup_success);
        }
        builder.setContentText(contentText);
        notificationManager.notify(ID_COMPLETE, builder.build());
    }
}
