/*
 * Exercises the app's non-screen components under Robolectric against a CloudServer started for
 * each test. setUp resets backup state and reports a connected Wi-Fi network; tearDown destroys
 * the service if one was created and clears the BackupSession singleton before stopping the host.
 * Robolectric records service starts instead of running them, so runServiceRequests replays each
 * recorded start into one BackupRestoreService, and broadcast and await both go through it so work
 * handed to the service really happens. Alarms, notifications and the settings provider are read
 * back through Robolectric shadows and the content resolver.
 */
package com.meizu.desktopbackup.compontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.upload.FileUploadRequest;
import com.meizu.cloud.upload.UploadManager;
import com.meizu.cloud.util.DeviceId;
import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.RestoreNotifier;
import com.meizu.desktopbackup.helper.BackupNotifier;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.process.model.config.BackupConfigRepositoryImpl;
import com.meizu.desktopbackup.modules.home.model.BackupDataModel;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;
import com.meizu.desktopbackup.modules.home.view.DesktopHomeActivity;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.launcherstub.LauncherSettingsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's components besides its screens: the scheduled auto backup (alarm, receiver, service,
 * backup against the server stand-in), boot, the launcher's and setup's broadcasts, the settings
 * provider, push, the notifications' screens and sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * The provider's URI has no path; both query and update target it.
     */
    private static final Uri SETTINGS = Uri.parse("content://" + DesktopBackupProvider.AUTHORITY);

    private AppHost host;
    private ServiceController<BackupRestoreService> service;
    /**
     * Counts start ids across the whole test, so each onStartCommand gets a new one as the system
     * would give.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        BackupPrefs.resetBackupState(host.app);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        BackupSession.getInstance().reset();
        BackupSession.getInstance().setDirty(false);
        host.stop();
    }

    @Test
    public void switchOnSchedulesTheAlarmWhoseBroadcastBacksUpToTheServer() throws Exception {
        long now = System.currentTimeMillis();
        // With no backup made yet, TYPE_LAST_BACKUP_BASED yields an alarm three hours from now, as
        // checked below.
        AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, AlarmSettingsManager.AlarmUpdateType.TYPE_LAST_BACKUP_BASED);
        // The switch reaches the alarm through the service, so recorded starts are replayed before
        // the alarm is read.
        runServiceRequests();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertNear(now + 3 * HOUR, alarm.triggerAtTime);
        assertEquals(BackupControlReceiver.ACTION_AUTO_BACKUP_ALARM_STATIC,
                shadowOf(alarm.operation).getSavedIntent().getAction());

        // Sending the alarm's PendingIntent delivers its broadcast as the alarm manager would,
        // which starts the backup.
        alarm.operation.send();
        // Waits for either outcome, so an error ends the wait early and the next assertion reports
        // the session message.
        await(() -> BackupSession.getInstance().isEndSuccess() || BackupSession.getInstance().isEndError());

        assertTrue(BackupSession.getInstance().getSessionMessage(), BackupSession.getInstance().isEndSuccess());
        List<BackupRecordBean> records = serverRecords();
        assertEquals(1, records.size());
        // The record's device is the device id and the serial joined by an underscore.
        assertEquals(DeviceId.getDeviceId(host.app) + "_" + DeviceId.getSerial(), records.get(0).device);
        // The next run is a day away.
        assertNear(System.currentTimeMillis() + 24 * HOUR, alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void bootReschedulesAndEndsARestoreLeftStarted() throws Exception {
        // These prefs are what a restore cut short by a reboot leaves: auto backup on, restore
        // started, launcher config still to write.
        BackupPrefs.setAutoBackup(host.app, true);
        BackupPrefs.setRestoreStarted(host.app, true);
        BackupPrefs.setWriteLauncherConfig(host.app, true);

        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Only the main looper is idled here; no service starts are replayed.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(BackupPrefs.isRestoreStarted(host.app));
        assertTrue(LauncherSettingsProvider.isRestoreFinished(host.app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertNear(System.currentTimeMillis() + 3 * HOUR, alarm.triggerAtTime);
    }

    @Test
    public void launcherAndSetupBroadcastsHaveTheirEffects() throws Exception {
        // The setup wizard turns the switch on through the provider; it applies on setup complete.
        ContentValues values = new ContentValues();
        values.put("autoBackup", true);
        // The provider reports one row updated, yet the switch stays off until the setup-complete
        // broadcast below.
        assertEquals(1, host.app.getContentResolver().update(SETTINGS, values, null, null));
        assertFalse(AlarmSettingsManager.getInstance().isAutoBackupEnabled());
        broadcast("com.meizu.setup.intent.desktop.complete");
        assertTrue(AlarmSettingsManager.getInstance().isAutoBackupEnabled());
        assertTrue(BackupPrefs.isAutoBackup(host.app));
        assertNotNull(alarms().peekNextScheduledAlarm());

        // Skipping the desktop restore turns the switch off.
        AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, 0);
        // Turns the switch on again with its alarm scheduled, so the skip broadcast has both to
        // undo.
        runServiceRequests();
        broadcast("com.meizu.mstore.intent.skiprestoredesktop");
        assertFalse(AlarmSettingsManager.getInstance().isAutoBackupEnabled());
        assertNull(alarms().peekNextScheduledAlarm());

        // The restore tip shows only when the cloud holds a backup of the desktop.
        broadcast("com.meizu.mstore.intent.restore.notify");
        // The first notify finds no record on the server; settle lets its request finish before
        // checking that no tip was posted.
        AppHost.settle();
        assertNull(tip());
        seedRecord();
        broadcast("com.meizu.mstore.intent.restore.notify");
        // After seedRecord the same broadcast finds the record, and the tip arrives once the
        // request completes.
        await(() -> tip() != null);
        assertEquals(host.app.getString(R.string.restore_notification_tip_title),
                tip().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void providerAnswersTheSwitchAndKeepsAnUpdateForSetup() throws Exception {
        // The reset state answers 0.
        assertEquals(0, queryAutoBackup());
        AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, -1);
        assertEquals(1, queryAutoBackup());
        // A query with null selection args returns null, while queryAutoBackup passes an empty
        // array and gets a row.
        assertNull(host.app.getContentResolver().query(SETTINGS, null, null, null, null));

        ContentValues values = new ContentValues();
        values.put("autoBackup", "no");
        // A string value is refused with 0 rows; only a boolean is accepted.
        assertEquals(0, host.app.getContentResolver().update(SETTINGS, values, null, null));
        values.put("autoBackup", false);
        assertEquals(1, host.app.getContentResolver().update(SETTINGS, values, null, null));
        // Kept until the setup completes.
        assertEquals(1, queryAutoBackup());
    }

    @Test
    public void pushMessageReachesTheUpdateCheckAndRegistrationInitsTheUpdater() throws Exception {
        Intent message = new Intent(MzPushMessageReceiver.ACTION_MESSAGE)
                .putExtra(MzPushMessageReceiver.EXTRA_MESSAGE, "com.meizu.desktopbackup");
        // Both broadcasts carry the push permission, so only receivers holding it get them.
        host.app.sendBroadcast(message, "com.meizu.desktopbackup.push.permission.MESSAGE");
        Intent register = new Intent(MzPushMessageReceiver.ACTION_REGISTER)
                .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, "push-1");
        host.app.sendBroadcast(register, "com.meizu.desktopbackup.push.permission.MESSAGE");
        shadowOf(Looper.getMainLooper()).idle();

        // The update check is run for the package named in the message text.
        assertEquals("com.meizu.desktopbackup", com.meizu.update.UpdateManagerImpl.getLastCheckedPackage());
        assertTrue(com.meizu.update.UpdateInitializer.isInitialized());
    }

    @Test
    public void notificationTapsOpenTheirScreens() throws Exception {
        BackupNotifier.getInstance().showPaused();
        assertEquals(com.meizu.desktopbackup.helper.NotificationHelper.CHANNEL_ID, notification(0x258).getChannelId());
        // Tapping the paused-backup notification, posted under 0x258, opens the home screen.
        tap(notification(0x258));
        assertEquals(DesktopHomeActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        RestoreNotifier.getInstance().showPauseNotification();
        tap(notification(0x300));
        assertEquals(RestoreProcessActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingTheAccountTurnsAutoBackupOffAndTipsAnUnfinishedBackup() throws Exception {
        // The phone grants this app GET_ACCOUNTS before it starts; here the app starts again with it.
        shadowOf(host.app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        host.app.onCreate();
        AlarmSettingsManager.getInstance().setAutoBackupEnabled(true, 0);
        runServiceRequests();
        assertNotNull(alarms().peekNextScheduledAlarm());
        // A session ended with an error marks an unfinished backup, which account removal is
        // expected to clear and report in notification 0x25A.
        BackupSession.getInstance().setSessionStateAndMessage(BackupSession.SessionState.END_ERROR, "");

        AccountManager.get(host.app).removeAccountExplicitly(host.account);
        // Idling runs the app's account-removal handling before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AlarmSettingsManager.getInstance().isAutoBackupEnabled());
        assertFalse(BackupPrefs.isAutoBackup(host.app));
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(BackupSession.getInstance().hasSessionState());
        assertEquals(host.app.getString(R.string.backupLauncher),
                notification(0x25A).extras.getString(Notification.EXTRA_TITLE));
    }

    // ---------------------------------------------------------------- helpers

    /** Runs the service for each start the app asked for, as the system would. */
    private void runServiceRequests() {
        // Idling first lets queued code call startService before the recorded starts are drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each start is removed as it is returned, so the loop also handles starts made by the
        // service while handling an earlier one, and ends once none is left.
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            if (service == null) {
                // Created once from the first start's intent and reused afterwards, as a running
                // service would be; tearDown destroys it.
                service = Robolectric.buildService(BackupRestoreService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1200 rounds of 50 ms, about a minute of real time; the condition is checked before
        // each round, so one already met costs no sleep.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            runServiceRequests();
            Thread.sleep(50);
        }
        // One more replay, so work started during the last sleep counts before the final check.
        runServiceRequests();
        assertTrue("timed out", done.getAsBoolean());
    }

    private void broadcast(String action) {
        // setPackage limits the broadcast to this app's receivers.
        host.app.sendBroadcast(new Intent(action).setPackage(host.app.getPackageName()));
        runServiceRequests();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns null for an id that was never posted, which the tip checks rely on.
        return shadowOf(nm).getNotification(id);
    }

    private Notification tip() {
        // The id the restore-notify broadcast posts its tip under.
        return notification(0x302);
    }

    private static void tap(Notification notification) throws Exception {
        // Sending the content intent starts whatever the notification points to; the test then
        // reads that start from the shadow application.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int queryAutoBackup() {
        // The empty selection-args array, unlike null, is what makes the provider return a row.
        try (Cursor cursor = host.app.getContentResolver().query(SETTINGS, null, null, new String[0], null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(cursor.getColumnIndexOrThrow("autoBackup"));
        }
    }

    private static void assertNear(long expected, long actual) {
        // The allowed difference is under 60,000 ms either way, so for an alarm expected at now
        // plus three hours any trigger within a minute of that passes.
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 60_000);
    }

    /** A record of this device, uploaded the way the backup uploads its desktop zip. */
    private void seedRecord() throws Exception {
        // A small file at the app's desktop zip path, so the upload request has a file to send;
        // its bytes are not a real archive.
        File zip = new File(AppPaths.DESKTOP_ZIP_PATH);
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), "desktop".getBytes(StandardCharsets.UTF_8));
        FileUploadRequest request = new BackupConfigRepositoryImpl()
                .buildBackupRequest(host.app, "token-1", "[DESKTOP]", false, 0);
        // blockingFirst waits for the upload's first result; code 200 means the server accepted
        // it.
        assertEquals(200, UploadManager.getInstance().uploadFile(request).blockingFirst().getCode());
    }

    private List<BackupRecordBean> serverRecords() {
        // Lists the server's records with the same token; blockingFirst waits for the first
        // response, and getData gives its records.
        return new BackupDataModel().getBackupList("token-1", "x", "y", 40).blockingFirst().getData();
    }
}
