/*
 * Drives the home activity under Robolectric while its server requests run on their own threads
 * and deliver results to the main looper. Every check therefore goes through waitFor, which idles
 * the main looper and sleeps until a condition holds. Records are seeded by uploading a desktop
 * zip, with imei and sn headers when the record should belong to another device. Network state is
 * set through the ConnectivityManager shadow. Dialogs are taken as the latest AlertDialog and
 * answered by pressing one of their buttons. Each test builds its activity through startHome, and
 * tearDown destroys it and clears the BackupSession dirty flag, because that session is reached
 * through getInstance and outlives a single test.
 */
package com.meizu.desktopbackup.modules.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.meizu.cloud.upload.FileUploadRequest;
import com.meizu.cloud.upload.UploadManager;
import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.event.BackupEvent;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.option.view.BackupOptionActivity;
import com.meizu.desktopbackup.modules.backup.process.model.config.BackupConfigRepositoryImpl;
import com.meizu.desktopbackup.modules.home.model.BackupDataModel;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;
import com.meizu.desktopbackup.modules.restore.option.view.RestoreOptionActivity;
import com.meizu.desktopbackup.widget.RefreshView;
import com.meizu.rxbus.RxBus;
import com.meizu.support.LoggerProxy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home screen's jobs, through DesktopHomeActivity and HomePresenterImpl against the server
 * stand-in: the account's backups, delete, back up now, the auto-backup switch, restore from a
 * record and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopHomeActivityTest {
    private AppHost host;
    /**
     * Set by startHome and reused by tests that stop and restart the same activity; it stays null
     * in a test that never opens the home screen.
     */
    private ActivityController<DesktopHomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // Both prefs are reset so each test starts with no backup state and the launcher-backup
        // flag off; the restore test checks that a tap turns the flag on.
        BackupPrefs.resetBackupState(host.app);
        BackupPrefs.setLauncherBackup(host.app, false);
    }

    @After
    public void tearDown() {
        // refreshViewTakesItsTipColourFromTheLayout never calls startHome, so there may be no
        // activity to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The list test sets the dirty flag; if it were left set, it would reach the next test
        // through the shared session.
        BackupSession.getInstance().setDirty(false);
        host.stop();
    }

    @Test
    public void listsTheAccountsBackupsAndReloadsWithoutDoubling() throws Exception {
        seedRecord("111", "PHONE-A");
        seedRecord("222", "PHONE-B");
        DesktopHomeActivity activity = startHome();

        // The refresh view is gone once the first load is over and records were found.
        assertEquals(View.GONE, activity.findViewById(R.id.home_refresh_view).getVisibility());
        assertRows(activity, "PHONE-A", "PHONE-B");

        // A finished auto backup reloads the list: the rows are replaced, not appended.
        seedRecord("333", "PHONE-C");
        // The dirty flag together with END_SUCCESS is what the home screen reacts to here; the
        // seeded third record must come back from the reload.
        BackupSession.getInstance().setDirty(true);
        RxBus.getDefault().post(new BackupEvent(BackupEvent.BackupEventType.SESSION_STATE,
                BackupSession.SessionState.END_SUCCESS, ""));
        // The wait ends once the count moves away from 3 (two records plus the extra item at
        // position 0). A reload that replaces the rows gives 4, while appending the three reloaded
        // records would give 6, which assertRows rejects.
        waitFor(() -> list(activity).getAdapter().getItemCount() != 3);
        assertRows(activity, "PHONE-A", "PHONE-B", "PHONE-C");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheEmptyStateAndTheNoNetworkStateThenReloadsOnReconnect() throws Exception {
        DesktopHomeActivity activity = startHome();
        View noData = activity.findViewById(R.id.no_data_view);
        // With no record on the server, the empty view shows the backup tip rather than an error.
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(activity.getString(R.string.backup_tip),
                ((TextView) noData.findViewById(R.id.empty_title)).getText().toString());
        assertFalse(((RefreshView) activity.findViewById(R.id.home_refresh_view)).isErrorShowing());
        // The first activity is destroyed so the next startHome builds a new one that sees no
        // network from its start.
        controller.pause().stop().destroy();

        // A null active network info means no connection at all.
        setNetwork(null);
        activity = startHome();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_network_view).getVisibility());
        // Without a network, only the no-network view shows and the empty view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_view).getVisibility());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        seedRecord("111", "PHONE-A");
        // The record is seeded after the network comes back, so only a reload triggered by this
        // broadcast can show it.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        View refresh = activity.findViewById(R.id.home_refresh_view);
        waitFor(() -> refresh.getVisibility() == View.GONE);
        assertRows(activity, "PHONE-A");
        controller.pause().stop().destroy();

        // Set up network leads away; Wi-Fi comes on meanwhile, and the list loads on the way back.
        setNetwork(null);
        activity = startHome();
        // The whole link shows, above the bottom bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View link = activity.findViewById(R.id.ll_setNet);
        TextView linkText = (TextView) ((ViewGroup) link).getChildAt(0);
        Rect shown = new Rect();
        // A visible rect as tall as the view means no part of the link is cut off.
        assertTrue(link.getGlobalVisibleRect(shown) && shown.height() == link.getHeight());
        // The link's text view is at least as tall as its laid-out text, so no line is clipped.
        assertTrue(linkText.getHeight() >= linkText.getLayout().getHeight());
        link.performClick();
        // The click has to start some other screen; which one is not checked.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // No connectivity broadcast is sent here, so the list must load on restart and resume by
        // itself with the Wi-Fi now set.
        controller.restart().resume();
        View away = activity.findViewById(R.id.home_refresh_view);
        waitFor(() -> away.getVisibility() == View.GONE);
        assertRows(activity, "PHONE-A");
    }

    @Test
    public void longPressDeletesTheBackupAndReloads() throws Exception {
        seedRecord("111", "PHONE-A");
        DesktopHomeActivity activity = startHome();

        // Position 1 is the first record, because position 0 of the adapter holds the extra item.
        rowView(activity, 1).performLongClick();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(sheet);
        assertEquals(activity.getString(R.string.delete_backup_data_tip), shadowOf(sheet).getTitle().toString());
        ListView items = find(sheet.getWindow().getDecorView(), ListView.class);
        // The first item of the sheet's list is pressed; the empty view then appearing shows it
        // was the delete.
        items.performItemClick(items.getChildAt(0), 0, 0);
        View noData = activity.findViewById(R.id.no_data_view);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        // The delete is checked on the server too, not just in the list.
        assertTrue(serverRecords().isEmpty());
    }

    @Test
    public void backUpNowChecksTheDeviceRecordAndTheQuota() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        DesktopHomeActivity activity = startHome();
        View backupNow = activity.findViewById(R.id.bottom_center_btn);

        // No record on the server: the limit dialog, then the quota check, then the options.
        answer(clickForDialog(backupNow), activity.getString(R.string.desktopBackupLimit), DialogInterface.BUTTON_POSITIVE);
        assertStarted(activity, BackupOptionActivity.class);

        // A record of this device: the cover dialog; continuing backs up over it.
        BackupPrefs.setLauncherBackup(host.app, false);
        seedRecord(null, null);
        answer(clickForDialog(backupNow), activity.getString(R.string.cover_backup_tip), DialogInterface.BUTTON_POSITIVE);
        assertStarted(activity, BackupOptionActivity.class);

        // A full cloud: the quota dialog, and no options screen.
        host.server.setQuotaBytes(0);
        assertEquals(activity.getString(R.string.volume_over_tip_text),
                shadowOf(clickForDialog(backupNow)).getTitle().toString());
        // The earlier starts were already taken by assertStarted, so null here means this click
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoBackupSwitchTurnsOnAfterTheChecksAndOff() throws Exception {
        DesktopHomeActivity activity = startHome();
        View row = activity.findViewById(R.id.backup_switch);
        Switch autoSwitch = find(row, Switch.class);

        // Without a network the switch goes back off when the dialog is dismissed.
        setNetwork(null);
        // The title of the no-network dialog is not checked; it is dismissed with its negative
        // button.
        answer(clickForDialog(row), null, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(autoSwitch.isChecked());
        assertFalse(BackupPrefs.isAutoBackup(host.app));

        // On mobile data, declining the confirm leaves the switch off as well.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        answer(clickForDialog(row), activity.getString(R.string.backup_with_mobile_networks),
                DialogInterface.BUTTON_NEGATIVE);
        assertFalse(autoSwitch.isChecked());
        assertFalse(BackupPrefs.isAutoBackup(host.app));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        answer(clickForDialog(row), activity.getString(R.string.desktopBackupLimit), DialogInterface.BUTTON_POSITIVE);
        assertTrue(autoSwitch.isChecked());
        assertTrue(BackupPrefs.isAutoBackup(host.app));
        // The new switch state must also reach the service, not just the pref.
        assertSwitchSentToService(true);

        // Turning the switch off brings up no dialog, so a plain click is enough.
        row.performClick();
        assertFalse(autoSwitch.isChecked());
        assertFalse(BackupPrefs.isAutoBackup(host.app));
        assertSwitchSentToService(false);
    }

    @Test
    public void tapOnARecordOpensItsRestoreOnWifiOnly() throws Exception {
        seedRecord("111", "PHONE-A");
        DesktopHomeActivity activity = startHome();

        // On mobile data a tap only asks for Wi-Fi.
        assertEquals(activity.getString(R.string.backup_while_wlan_open),
                shadowOf(clickForDialog(rowView(activity, 1))).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        rowView(activity, 1).performClick();
        Intent restore = assertStarted(activity, RestoreOptionActivity.class);
        // The device extra joins the record's imei and sn with an underscore: "111" and "PHONE-A"
        // give "111_PHONE-A".
        assertEquals("111_PHONE-A", restore.getStringExtra("device"));
        assertTrue(BackupPrefs.isLauncherBackup(host.app));
    }

    @Test
    public void updateCheckAnswersNoUpdateWithoutADialog() throws Exception {
        // Console output is switched on so the home screen's log message reaches ShadowLog, where
        // the check below reads it.
        LoggerProxy.getInstance().setConsoleOutput(true);
        startHome();
        assertTrue(ShadowLog.getLogsForTag("DesktopHomeActivity").stream()
                .anyMatch(l -> l.msg.equals("check update, code = 1")));
        // No dialog was shown at any point in this test, not even one that was closed again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refreshViewTakesItsTipColourFromTheLayout() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.refreshTipTextColor, "#ff3366cc").build();
        // The view is built straight from the attribute set, with no layout file, so the colour
        // can only come from refreshTipTextColor.
        RefreshView view = new RefreshView(Robolectric.buildActivity(Activity.class).setup().get(), attrs);
        // showNoData brings up the empty title, whose text colour must be the ARGB value given
        // above.
        view.showNoData(null);
        assertEquals(0xff3366cc, ((TextView) view.findViewById(R.id.empty_title)).getCurrentTextColor());
    }

    // ---------------------------------------------------------------- helpers

    private DesktopHomeActivity startHome() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible before the first
        // load is awaited.
        controller = Robolectric.buildActivity(DesktopHomeActivity.class).setup();
        View refresh = controller.get().findViewById(R.id.home_refresh_view);
        View loading = controller.get().findViewById(R.id.loading_layout);
        // Either view going away means the first load is over: the refresh view when records came,
        // the loading layout when an empty or no-network state is shown.
        waitFor(() -> refresh.getVisibility() == View.GONE || loading.getVisibility() == View.GONE);
        return controller.get();
    }

    /** Runs the main looper until done holds, while the requests run on their own threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is at most 500 rounds of 20 ms each, about 10 seconds, before the final check
        // fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers a result posted during the final sleep before the assert decides.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A record uploaded the way the backup uploads its desktop zip; null imei: this device. */
    private void seedRecord(String imei, String sn) throws Exception {
        File zip = new File(AppPaths.DESKTOP_ZIP_PATH);
        zip.getParentFile().mkdirs();
        // The zip's content includes sn, so each record uploads different bytes; a null sn writes
        // "desktop null".
        Files.write(zip.toPath(), ("desktop " + sn).getBytes(StandardCharsets.UTF_8));
        FileUploadRequest request = new BackupConfigRepositoryImpl()
                .buildBackupRequest(host.app, "token-1", "[DESKTOP]", false, 0);
        if (imei != null) {
            // The imei and sn headers are added onto the request built for this device.
            request.addHeader("imei", imei).addHeader("sn", sn);
        }
        // Blocks until the upload answers and requires HTTP 200, so the record is on the server
        // before the test goes on.
        assertEquals(200, UploadManager.getInstance().uploadFile(request).blockingFirst().getCode());
    }

    private List<BackupRecordBean> serverRecords() {
        // Reads the server's list directly with "token-1", bypassing the activity, and returns its
        // data.
        return new BackupDataModel().getBackupList("token-1", "x", "y", 40).blockingFirst().getData();
    }

    private void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTED info of the given type, subtype 0 and available, or null to mean no network.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void assertRows(DesktopHomeActivity activity, String... titles) {
        // The adapter holds one item more than there are records. The titles are compared as a set
        // so the order doesn't matter, while the count check catches a repeated row.
        assertEquals(titles.length + 1, list(activity).getAdapter().getItemCount());
        Set<String> shown = new HashSet<>();
        for (int i = 1; i <= titles.length; i++) {
            shown.add(((TextView) rowView(activity, i).findViewById(R.id.title_tv)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(titles)), shown);
    }

    private static RecyclerView list(DesktopHomeActivity activity) {
        return activity.findViewById(R.id.backup_list_mz_rv);
    }

    private View rowView(DesktopHomeActivity activity, int position) {
        RecyclerView list = list(activity);
        // The list is measured and laid out at 480 by 800 so view holders exist; without a layout,
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view and waits for the dialog that click leads to. */
    private static AlertDialog clickForDialog(View view) throws InterruptedException {
        // The dialog shown before the click is kept so an older dialog cannot satisfy the wait.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        view.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, String title, int button) throws InterruptedException {
        if (title != null) {
            assertEquals(title, shadowOf(dialog).getTitle().toString());
        }
        dialog.getButton(button).performClick();
        // Idling runs the button's click handling and whatever it posts before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent assertStarted(DesktopHomeActivity activity, Class<?> screen) throws InterruptedException {
        // peek does not take the intent, so the wait can poll; get then takes it, so later checks
        // only see starts made after it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private void assertSwitchSentToService(boolean on) {
        Intent sent;
        do {
            // Started services come back in order; those with other actions are skipped until the
            // auto-backup notice turns up, and running out of them fails.
            sent = shadowOf(host.app).getNextStartedService();
            assertNotNull(sent);
        } while (!"action_notify_auto_backup_state_changed".equals(sent.getAction()));
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(on, sent.getBooleanExtra("auto_backup_state_on", !on));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in child order; returns the first view of the type, the start view
        // itself included, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
