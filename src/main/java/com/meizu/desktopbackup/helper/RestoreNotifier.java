/*
 * Builds and posts the restore notices through one lazily created singleton holding the
 * application context and the NotificationManager. showRestoreNotification maps the session's
 * state to an ongoing notice or to the result; the installing, paused and plain restoring notices
 * go through showOngoing, and the percentage notice through showProgressNotification. Every notice
 * starts from newBuilder, which sets the status-bar icon, the time and the large icon. The tap
 * intents come from the compontent NotificationHelper: the restore screen for running and result
 * notices, the desktop home screen for tips.
 */
package com.meizu.desktopbackup.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.util.SpeedFormatter;

/**
 * Posts the restore notifications: the running restore (progress, installing, paused) under one
 * ID so each replaces the one before, the result under its own ID, and the tips (restore stopped,
 * backup available to restore) under a third.
 */
public final class RestoreNotifier extends NotificationHelper {

    /**
     * The three IDs are consecutive and distinct, so cancelling one kind never removes another.
     */
    private static final int ID_PROGRESS = 0x300;

    private static final int ID_RESULT = ID_PROGRESS + 1;

    private static final int ID_TIP = ID_PROGRESS + 2;

    private static final int statusIconRestore = R.drawable.mz_status_ic_desktop_restore;

    private static final int statusBarIconRestore = R.drawable.mz_stat_sys_desktop_restore;

    private static final int statusIconFail = R.drawable.mz_status_ic_desktop_restore_fail;

    /**
     * Created on the first getInstance call; the constructor calls getSystemService on the
     * application context, so that context must exist by then.
     */
    private static RestoreNotifier instance;

    public static RestoreNotifier getInstance() {
        if (instance == null) {
            synchronized (RestoreNotifier.class) {
                if (instance == null) {
                    instance = new RestoreNotifier();
                }
            }
        }
        return instance;
    }

    private Context context;

    private NotificationManager notificationManager;

    private RestoreNotifier() {
        context = BackupApplication.getAppContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The notice for a restore screen going to the background, matching the session's state.
     * Sessions that never started post nothing.
     */
    public void showRestoreNotification(RestoreSession session) {
        switch (session.getState()) {
            case RESTORING:
                // While installing, the index shown is one-based: currentIndex 0 of 5 reads as
                // 1/5. Otherwise the session message becomes the ongoing text.
                if (session.isInstalling()) {
                    showInstallNotification(session.getCurrentEntry().getApkName(),
                            session.getCurrentIndex() + 1, session.getTotalCount());
                } else {
                    showOngoing(context.getString(R.string.restore_notification_title), session.getMessage());
                }
                break;
            case PAUSE:
                showPauseNotification();
                break;
            case END_SUCCESS:
                // Results go through showResultNotification, which also removes the ongoing
                // notice.
                showResultNotification(true, session.getMessage());
                break;
            case END_ERROR:
                showResultNotification(false, session.getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Removes the running-restore notice; a result or tip stays.
     */
    public void hideNotification() {
        notificationManager.cancel(ID_PROGRESS);
    }

    public void showInstallNotification(String name, int index, int total) {
        showOngoing(context.getString(R.string.restore_notification_title),
                context.getString(R.string.restore_notification_installing, index, total, name));
    }

    /**
     * The text reads "index/total name percent speed"; progress runs from 0 to 100.
     */
    public void showProgressNotification(String name, int index, int total, int progress, double speed) {
        Notification.Builder builder = newBuilder(statusIconRestore);
        builder.setOngoing(true);
        // Only the first post under ID_PROGRESS alerts; the frequent updates after it replace it
        // silently.
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(false);
        // setWhen(0) replaces the current time that newBuilder set, so repeated updates keep one
        // fixed timestamp.
        builder.setWhen(0);
        builder.setContentTitle(context.getString(R.string.restore_notification_title));
        builder.setContentText(context.getString(R.string.restore_notification_progress, index, total, name,
                progress, SpeedFormatter.formatSpeed(speed)));
        // Progress is a percentage against a fixed maximum of 100: progress 45 fills 45 percent.
        // Values are not clamped here.
        builder.setProgress(100, progress, false);
        // The fully qualified NotificationHelper is the compontent class, not the same-package
        // superclass with the same simple name.
        builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.restoreProcessPendingIntent(context));
        notificationManager.notify(ID_PROGRESS, builder.build());
    }

    public void showPauseNotification() {
        showOngoing(context.getString(R.string.restore_paused), context.getString(R.string.restore_notification_paused));
    }

    /**
     * Replaces the running-restore notice with the result, which leads back to the restore screen
     * and goes when tapped.
     */
    public void showResultNotification(boolean success, String message) {
        // Cancelling first removes the ongoing notice, which cannot be swiped away, so it does not
        // stay beside the result.
        hideNotification();
        Notification.Builder builder = newBuilder(success ? statusIconRestore : statusIconFail);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(success ? R.string.restore_notification_success
                : R.string.restore_notification_error));
        builder.setContentText(message);
        builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.restoreProcessPendingIntent(context));
        notificationManager.notify(ID_RESULT, builder.build());
    }

    /**
     * Removes every restore notice: running, result and tip.
     */
    public void clean() {
        // Cancelling an ID with nothing posted does nothing, so clean can be called at any time.
        notificationManager.cancel(ID_PROGRESS);
        notificationManager.cancel(ID_RESULT);
        clearTip();
    }

    public void cleanUp() {
        clean();
    }

    /**
     * A tip that the restore was stopped (e.g. by signing out); it leads to the home screen.
     */
    public void showTip(String title) {
        showTipNotification(title, context.getString(R.string.restore_notification_stopped_tip));
    }

    /**
     * A tip that a cloud backup of the desktop is there to restore; it leads to the home screen.
     */
    public void showRestoreTip() {
        showTipNotification(context.getString(R.string.restore_notification_tip_title),
                context.getString(R.string.restore_notification_tip));
    }

    public void hideTip() {
        notificationManager.cancel(ID_TIP);
    }

    public void clearTip() {
        hideTip();
    }

    /**
     * All tips share ID_TIP, so a newer tip replaces an older one. Unlike the other notices, its
     * tap leads to the desktop home screen.
     */
    private void showTipNotification(String title, String text) {
        Notification.Builder builder = newBuilder(statusIconRestore);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.desktopHomePendingIntent(context));
        notificationManager.notify(ID_TIP, builder.build());
    }

    /**
     * Ongoing, not auto-cancelled and alerting once, posted under ID_PROGRESS so it replaces the
     * previous running-restore notice.
     */
    private void showOngoing(String title, String text) {
        Notification.Builder builder = newBuilder(statusIconRestore);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(com.meizu.desktopbackup.compontent.NotificationHelper.restoreProcessPendingIntent(context));
        notificationManager.notify(ID_PROGRESS, builder.build());
    }

    /**
     * A builder with the restore's status-bar icon and the given large icon (through the system's
     * notification icon hook where it has one).
     */
    private Notification.Builder newBuilder(int largeIcon) {
        // createBuilder is inherited from the same-package NotificationHelper superclass.
        Notification.Builder builder = createBuilder(context);
        builder.setSmallIcon(statusBarIconRestore);
        builder.setWhen(System.currentTimeMillis());
        // The resource is decoded into a bitmap only when the system hook returns false.
        if (!com.meizu.desktopbackup.compontent.NotificationHelper.setNotificationIcon(builder, largeIcon)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        com.meizu.desktopbackup.compontent.NotificationHelper.setInternalApp(builder);
        return builder;
    }
}
