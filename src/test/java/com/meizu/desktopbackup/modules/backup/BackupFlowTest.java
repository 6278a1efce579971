/*
 * Runs the backup flows end to end on the real activities, the real BackupRestoreService and the
 * local server AppHost starts over serverData. Tests open screens with open() and drive them by
 * clicking views and dialog buttons. Robolectric does not run the service by itself, so
 * deliverServiceIntents takes each recorded startService intent and hands it to one
 * ServiceController. waitFor polls: it moves the main looper 20 ms, delivers intents, idles, then
 * checks its condition, giving background work real time between rounds. Results are read from the
 * screens' adapter models, the uploaded zip and the files under serverData's "1" folder.
 */
package com.meizu.desktopbackup.modules.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.compontent.BackupRestoreService;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.helper.BackupPrefs;
import com.meizu.desktopbackup.modules.backup.apps.view.BackupAppsActivity;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.option.view.BackupOptionActivity;
import com.meizu.desktopbackup.modules.backup.process.model.item.ListItemModel;
import com.meizu.desktopbackup.modules.backup.process.processor.ApkProcessor;
import com.meizu.desktopbackup.modules.backup.process.processor.BaseProcessor;
import com.meizu.desktopbackup.modules.backup.process.view.BackupProcessActivity;
import com.meizu.desktopbackup.modules.backup.result.view.BackupResultActivity;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;
import com.meizu.desktopbackup.modules.home.view.DesktopHomeActivity;
import com.meizu.desktopbackup.widget.OptionItemView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The manual backup as a user runs it: the real screens, BackupRestoreService started as
 * BackupServiceLauncher starts it, and the cloud server stand-in. Two apps are installed with an
 * apk file as their sourceDir.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupFlowTest {

    /**
     * Both package names are installed in setUp, so every test starts with two apps, Alpha first.
     */
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";

    private AppHost host;
    private File serverData;
    /**
     * 40,000 + 60,000 = 100,000 bytes; the home list's record size is checked against this plus
     * the zip's length.
     */
    private long apkBytes;
    /**
     * Null until the first service intent is delivered; loseWifi needs it set.
     */
    private ServiceController<BackupRestoreService> service;
    /**
     * Grows by one for each startCommand so the service sees a distinct start id each time.
     */
    private int startId;
    /**
     * Every opened screen, kept so tearDown can take each down in turn.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // The progress screen's cloud spins for as long as the backup runs: frames come only
        // when the clock moves, so the main looper goes idle between the backup's steps.
        ShadowChoreographer.setPaused(true);
        // A fresh temporary folder per test, so server files never carry over.
        serverData = Files.createTempDirectory("cloud").toFile();
        host = AppHost.start(serverData);
        // The session and the app's preferences store are kept by the process (static), and so
        // outlive a test: each starts from none.
        BackupSession.getInstance().reset();
        BackupSession.getInstance().setDirty(false);
        BackupPrefs.resetBackupState(host.app);
        // So are the app's files: no earlier test's wallpapers.
        FileUtils.deleteDir(AppPaths.ROOT_DIR);
        // Wi-Fi is the starting network; only the mobile-data and pause tests take it away.
        setWifi(true);
        apkBytes = installApp(ALPHA, "Alpha", 40_000) + installApp(BETA, "Beta", 60_000);
    }

    @After
    public void tearDown() {
        // The latest screens are taken down first, before the ones they were opened from.
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Stays null in tests that never delivered a service intent.
        if (service != null) {
            service.destroy();
        }
        // The session and preferences are static, so they are cleared again for the next test.
        BackupSession.getInstance().reset();
        BackupPrefs.resetBackupState(host.app);
        host.stop();
    }

    /** A backup from the home screen through its dialogs, the options, the service and the
     *  result screen, to the record on the server and in the home list. */
    @Test
    public void backupStartedFromHomeEndsWithRecordOnServerAndResultScreen() throws Exception {
        // Setting a wallpaper is what puts wallpaper.png and lockWallpaper.png into the personal
        // part of the zip.
        setWallpaper();
        DesktopHomeActivity home = open(DesktopHomeActivity.class, null);
        // The centre button at the bottom of the home screen starts a backup.
        home.findViewById(R.id.bottom_center_btn).performClick();
        // No record on the server yet: the one-backup-per-phone notice, then the volume check.
        clickButton(waitForDialog(R.string.desktopBackupLimit), DialogInterface.BUTTON_POSITIVE);

        // waitForActivity returns the intent the app started, so the option screen opens with the
        // same extras.
        BackupOptionActivity option = open(BackupOptionActivity.class, waitForActivity(BackupOptionActivity.class));
        BackupProcessActivity process = startBackup(option);
        // Five rows: four categories and the app summary row.
        waitForEnd(process, 5);

        // The progress screen lists each category backed up, then one row per app outcome.
        List<ListItemModel> rows = categoryRows(process);
        assertEquals(5, rows.size());
        assertRow(rows.get(0), text(R.string.personal_option), 0, 0);
        assertRow(rows.get(1), text(R.string.notification_status_bar_option), 0, 0);
        assertRow(rows.get(2), text(R.string.navigation_shortcuts), 0, 0);
        assertRow(rows.get(3), text(R.string.launcher_layout), 0, 0);
        assertRow(rows.get(4), text(R.string.backup_success), 1, 0);
        assertEquals(2, rows.get(4).sortOrder);

        // Tapping the summary row opens the result screen.
        clickRow(process, R.id.backup_category_entries_mz_rv, 4);
        Intent resultIntent = waitForActivity(BackupResultActivity.class);
        BackupResultActivity result = open(BackupResultActivity.class, resultIntent);
        assertEquals(text(R.string.backup_success), result.getSupportActionBar().getTitle());
        assertEquals(List.of("Alpha", "Beta"), rowTitles(result, R.id.backup_result_list_mz_rv));
        // Both apps are new to the cloud: each row shows the tag.
        RecyclerView results = list(result, R.id.backup_result_list_mz_rv);
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView label = results.getChildAt(i).findViewById(R.id.label_tv);
            assertTrue(label.isShown());
            assertEquals(text(R.string.new_backup_label), label.getText().toString());
        }

        // The server holds both apks and the desktop zip with the categories backed up, the
        // personal one with both wallpapers.
        assertEquals(2, server("apps").listFiles((d, n) -> n.endsWith(".apk")).length);
        // zipEntries sorts the names; seven entries because both wallpapers were set.
        assertEquals(List.of("assist.settings", "launcher.db", "lockWallpaper.png", "notification_status_bar.settings",
                "personal.settings", "shell.db", "wallpaper.png"), zipEntries());

        // Done goes home, whose list then shows the new record with its time and size.
        shadowOf(process).receiveResult(resultIntent, Activity.RESULT_OK, null);
        process.findViewById(R.id.bottom_center_btn).performClick();
        DesktopHomeActivity back = open(DesktopHomeActivity.class, waitForActivity(DesktopHomeActivity.class));
        // The home list fills after the record is fetched, so it is waited for, not read at once.
        waitFor("the new record", () -> recordsOf(back).size() == 1);
        BackupRecordBean record = recordsOf(back).get(0);
        assertTrue(System.currentTimeMillis() - record.updateTime < 60_000);
        // 100,000 apk bytes plus the zip's size on the server.
        assertEquals(apkBytes + new File(server("desktop"), "unknown_unknown.zip").length(), record.size);
        // A finished backup leaves no session state behind.
        assertFalse(BackupSession.getInstance().hasSessionState());
    }

    @Test
    public void optionScreenChecksAppsWithServerAndBacksUpChosenCategories() throws Exception {
        setWallpaper();
        BackupOptionActivity option = open(BackupOptionActivity.class, null);
        waitForCheck(option);
        // The tip formatted with 2, the number of apps the check found.
        assertEquals(host.app.getString(R.string.check_app_result_4_tip, 2),
                subtitle(option, R.id.check_apps_option_item_view));
        // Unticked, the personal row and assist are left out.
        option.findViewById(R.id.personal_option_item_view).performClick();
        assertFalse(checkBox(option, R.id.personal_option_item_view).isChecked());
        option.findViewById(R.id.assist_option_item_view).performClick();
        assertFalse(checkBox(option, R.id.assist_option_item_view).isChecked());
        BackupProcessActivity process = startBackup(option);
        waitForEnd(process, 3);

        List<ListItemModel> rows = categoryRows(process);
        assertEquals(3, rows.size());
        assertRow(rows.get(0), text(R.string.notification_status_bar_option), 0, 0);
        assertRow(rows.get(1), text(R.string.launcher_layout), 0, 0);
        assertRow(rows.get(2), text(R.string.backup_success), 1, 0);
        // With personal and assist left out, only these three entries stay in the zip.
        assertEquals(List.of("launcher.db", "notification_status_bar.settings", "shell.db"), zipEntries());
    }

    @Test
    public void startOnMobileDataAfterWifiWentAsksFirst() throws Exception {
        BackupOptionActivity option = open(BackupOptionActivity.class, null);
        waitForCheck(option);
        // setWifi changes the network state without telling anyone, so the broadcast lets the app
        // notice.
        setWifi(false);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A condition that always holds makes waitFor run just one round, enough to deliver the
        // broadcast.
        waitFor("the network change", () -> true);

        option.findViewById(R.id.bottom_center_btn).performClick();
        // Declining the mobile-data prompt starts no service.
        clickButton(waitForDialog(R.string.backup_with_mobile_networks), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(host.app).peekNextStartedService());
        option.findViewById(R.id.bottom_center_btn).performClick();
        // Accepting starts the progress screen and finishes the option screen.
        clickButton(waitForDialog(R.string.backup_with_mobile_networks), DialogInterface.BUTTON_POSITIVE);
        nextActivity(BackupProcessActivity.class);
        assertTrue(option.isFinishing());
        // records.json appears on the server only once the backup has finished.
        waitFor("the backup", () -> server("records.json").exists());
    }

    @Test
    public void failedAppCheckShowsErrorAndTapRetriesIt() throws Exception {
        // Points the server property at a port where the check's connection fails.
        System.setProperty(AppHost.SERVER_PROPERTY, "http://127.0.0.1:1");
        BackupOptionActivity option = open(BackupOptionActivity.class, null);
        waitForCheck(option);
        assertEquals(text(R.string.check_app_error_tip), subtitle(option, R.id.check_apps_option_item_view));
        // A failed check leaves no apps pending.
        assertTrue(BackupSession.getInstance().getPendingApps().isEmpty());

        // Restoring the real address lets a second tap redo the check.
        System.setProperty(AppHost.SERVER_PROPERTY, host.serverUrl);
        option.findViewById(R.id.check_apps_option_item_view).performClick();
        waitFor("the second check", () -> host.app.getString(R.string.check_app_result_4_tip, 2)
                .equals(subtitle(option, R.id.check_apps_option_item_view)));
    }

    @Test
    public void appsScreenSelectsAllAndNoneAndHandsBackTheCounts() throws Exception {
        BackupOptionActivity option = open(BackupOptionActivity.class, null);
        BackupAppsActivity apps = openApps(option);
        assertEquals(List.of("Alpha", "Beta"), rowTitles(apps, R.id.backup_apps_mzrv));

        // Adapter positions 0 and 1 are not app rows, so 2 is Alpha; unticking it leaves only Beta
        // selected, on the screen and in the session.
        clickRow(apps, R.id.backup_apps_mzrv, 2);
        assertEquals(List.of(false, true), appChecks(apps));
        assertEquals(List.of(false, true), selected(BackupSession.getInstance().getPendingApps()));
        AppHost.tapBarItem(apps, R.string.select_all);
        assertEquals(List.of(true, true), appChecks(apps));
        AppHost.tapBarItem(apps, R.string.unselect_all);
        assertEquals(List.of(false, false), appChecks(apps));
        assertEquals(List.of(false, false), selected(BackupSession.getInstance().getPendingApps()));

        // Back sets the result with the total and selected counts: 2 and 0 after Unselect all.
        apps.onBackPressed();
        Intent result = shadowOf(apps).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        assertEquals(2, result.getIntExtra(BackupAppsActivity.TOTAL_ENTRY_SIZE_KEY, -1));
        assertEquals(0, result.getIntExtra(BackupAppsActivity.SELECTED_ENTRY_SIZE_KEY, -1));
        // Feeds that result to the option screen, whose row then shows the none-selected tip.
        shadowOf(option).receiveResult(apps.getIntent(), Activity.RESULT_OK, result);
        assertEquals(text(R.string.check_app_result_2_tip), subtitle(option, R.id.check_apps_option_item_view));
    }

    @Test
    public void backupWithNoAppSelectedAsksFirstThenBacksUpSettingsOnly() throws Exception {
        BackupOptionActivity option = open(BackupOptionActivity.class, null);
        BackupAppsActivity apps = openApps(option);
        // Positions 2 and 3 are Alpha and Beta, so both end up unticked.
        clickRow(apps, R.id.backup_apps_mzrv, 2);
        clickRow(apps, R.id.backup_apps_mzrv, 3);
        apps.onBackPressed();

        option.findViewById(R.id.bottom_center_btn).performClick();
        // Declining the no-apps prompt starts nothing and keeps the option screen open.
        clickButton(waitForDialog(R.string.no_selected_backup_apps_tip), DialogInterface.BUTTON_NEGATIVE);
        waitFor("the dialog to close", () -> true);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // Still null, proving no service intent was ever delivered.
        assertNull(service);
        assertFalse(option.isFinishing());

        option.findViewById(R.id.bottom_center_btn).performClick();
        clickButton(waitForDialog(R.string.no_selected_backup_apps_tip), DialogInterface.BUTTON_POSITIVE);
        BackupProcessActivity process = open(BackupProcessActivity.class, waitForActivity(BackupProcessActivity.class));
        // Four rows: the categories alone, with no app summary.
        waitForEnd(process, 4);
        assertEquals(4, categoryRows(process).size());
        // Without selected apps the apps folder is never created on the server.
        assertFalse(server("apps").exists());
        // Five entries: the seven of a full backup minus the two wallpapers, as none was set here.
        assertEquals(5, zipEntries().size());
    }

    @Test
    public void progressScreenPausesOnWifiLossContinuesAndStops() throws Exception {
        BackupProcessActivity process = startBackup(open(BackupOptionActivity.class, null));
        // Delivers the start intent now so the service exists before loseWifi calls it.
        deliverServiceIntents();
        loseWifi();
        // The stop and continue pair appears once the backup has paused.
        waitFor("the pause", () -> process.findViewById(R.id.bottom_lr_btn_container_layout).isShown());
        assertEquals(text(R.string.pause_backup), BackupSession.getInstance().getSessionMessage());
        // The list shows each step: the first one paused, the rest waiting.
        assertEquals(List.of(text(R.string.personal_option), text(R.string.notification_status_bar_option), text(R.string.navigation_shortcuts),
                text(R.string.launcher_layout), "Alpha", "Beta"), rowTitles(process, R.id.backup_app_entries_mz_rv));
        RecyclerView steps = list(process, R.id.backup_app_entries_mz_rv);
        // The step at adapter position 1 reads paused and the next one is still waiting.
        assertEquals(text(R.string.pause_backup), subtitle(steps.findViewHolderForAdapterPosition(1).itemView));
        assertEquals(text(R.string.wait_backup), subtitle(steps.findViewHolderForAdapterPosition(2).itemView));
        Button stop = process.findViewById(R.id.bottom_left_btn);
        Button resume = process.findViewById(R.id.bottom_right_btn);
        assertEquals(text(R.string.backup_stop), stop.getText().toString());
        assertEquals(text(R.string.continue_backup), resume.getText().toString());

        // Continuing needs Wi-Fi: without it the screen only offers the network settings.
        resume.performClick();
        // Without Wi-Fi, continue only brings up this prompt; declining it leaves the backup
        // paused.
        clickButton(waitForDialog(R.string.noWifiTip), DialogInterface.BUTTON_NEGATIVE);
        deliverServiceIntents();
        assertTrue(BackupSession.getInstance().isPaused());
        // With Wi-Fi back, the same tap takes the backup up again.
        setWifi(true);
        resume.performClick();
        deliverServiceIntents();
        assertTrue(BackupSession.getInstance().isUploading());

        loseWifi();
        waitFor("the second pause", () -> BackupSession.getInstance().isPaused()
                && process.findViewById(R.id.bottom_lr_btn_container_layout).isShown());
        stop.performClick();
        // Confirming the stop finishes the progress screen, clears the session and writes no
        // record.
        clickButton(waitForDialog(R.string.cancelBackup_tip), DialogInterface.BUTTON_POSITIVE);
        waitFor("the stop", () -> process.isFinishing());
        assertFalse(BackupSession.getInstance().hasSessionState());
        assertFalse(server("records.json").exists());
    }

    @Test
    public void failedUploadsAreRetriedFromProgressScreen() throws Exception {
        // The cloud is full: both apks and then the desktop zip are refused.
        host.server.setQuotaBytes(1_000);
        BackupProcessActivity process = startBackup(open(BackupOptionActivity.class, null));
        waitForEnd(process, 5);
        assertTrue(BackupSession.getInstance().isEndConfigError());
        List<ListItemModel> rows = categoryRows(process);
        assertRow(rows.get(3), text(R.string.launcher_layout), 0, 1);
        assertRow(rows.get(4), text(R.string.backup_error), 1, 1);
        assertEquals(2, rows.get(4).sortOrder);
        Button retry = process.findViewById(R.id.bottom_right_btn);
        // Three failed items to retry: two apks and the desktop zip.
        assertEquals(host.app.getString(R.string.retry_count, 3), retry.getText().toString());
        assertFalse(server("records.json").exists());

        // 1 << 30 bytes gives room for everything on the retry.
        host.server.setQuotaBytes(1L << 30);
        retry.performClick();
        // Rows are rebuilt after a retry, so the test waits for both the success state and the
        // full row count.
        waitFor("the end of the retry", () -> BackupSession.getInstance().isEndSuccess()
                && categoryRows(process).size() == 5);
        assertRow(categoryRows(process).get(3), text(R.string.launcher_layout), 0, 0);
        assertEquals(2, categoryRows(process).get(4).sortOrder);
        assertEquals(2, server("apps").listFiles((d, n) -> n.endsWith(".apk")).length);
        assertTrue(server("records.json").exists());
    }

    @Test
    public void resultScreenIgnoresUncheckedFailedAppInLaterBackups() throws Exception {
        // Room for Alpha and the desktop zip, not for Beta.
        host.server.setQuotaBytes(50_000);
        BackupProcessActivity process = startBackup(open(BackupOptionActivity.class, null));
        // Six rows: the four categories plus two app rows, the last for the failed apps.
        waitForEnd(process, 6);
        assertRow(categoryRows(process).get(5), text(R.string.backup_error), 1, 1);
        clickRow(process, R.id.backup_category_entries_mz_rv, 5);
        BackupResultActivity result = open(BackupResultActivity.class, waitForActivity(BackupResultActivity.class));
        assertEquals(List.of("Beta"), rowTitles(result, R.id.backup_result_list_mz_rv));
        Button bottom = result.findViewById(R.id.bottom_center_btn);
        // One failed app, so the retry count is 1.
        assertEquals(host.app.getString(R.string.retry_count, 1), bottom.getText().toString());

        OptionItemView row = (OptionItemView) list(result, R.id.backup_result_list_mz_rv).getChildAt(0);
        // Ticking the failed app turns the bottom button into the ignore action.
        row.getStateView(CheckBox.class).performClick();
        assertEquals(text(R.string.ignore_failed_apps), bottom.getText().toString());
        bottom.performClick();
        // Ignored apps are kept in the preferences, so they outlive this backup.
        assertEquals(List.of(BETA), BackupPrefs.getIgnoredApps(host.app));
        row = (OptionItemView) list(result, R.id.backup_result_list_mz_rv).getChildAt(0);
        assertEquals(text(R.string.ignored), row.getStateView(TextView.class).getText().toString());

        // Nothing is left to retry, so the progress screen offers only Done.
        result.onBackPressed();
        shadowOf(process).receiveResult(result.getIntent(), Activity.RESULT_OK, null);
        assertTrue(process.findViewById(R.id.bottom_center_btn).isShown());
        process.findViewById(R.id.bottom_center_btn).performClick();
        // Done sends a service intent; it is delivered before the home screen is checked.
        deliverServiceIntents();
        nextActivity(DesktopHomeActivity.class);

        // The next backup's scan keeps Beta aside.
        BackupOptionActivity option = open(BackupOptionActivity.class, null);
        waitForCheck(option);
        // The check now counts 1 app, as Beta is set aside.
        assertEquals(host.app.getString(R.string.check_app_result_4_tip, 1),
                subtitle(option, R.id.check_apps_option_item_view));
        assertEquals(BETA, BackupSession.getInstance().getIgnoredApps().get(0).getPackageName());

        // Its result screen offers Beta back; once taken back, nothing is left to count.
        host.server.setQuotaBytes(1L << 30);
        BackupProcessActivity second = startBackup(option);
        // Row 5 now lists the ignored apps instead of a failure.
        waitForEnd(second, 6);
        assertEquals(text(R.string.ignored), categoryRows(second).get(5).title);
        clickRow(second, R.id.backup_category_entries_mz_rv, 5);
        BackupResultActivity ignored = open(BackupResultActivity.class, waitForActivity(BackupResultActivity.class));
        Button again = ignored.findViewById(R.id.bottom_center_btn);
        assertEquals(host.app.getString(R.string.back_up_ignored_apps, 1), again.getText().toString());
        again.performClick();
        row = (OptionItemView) list(ignored, R.id.backup_result_list_mz_rv).getChildAt(0);
        assertEquals(text(R.string.not_ignored), row.getStateView(TextView.class).getText().toString());
        // Taking Beta back leaves 0 to count and disables the button.
        assertEquals(host.app.getString(R.string.back_up_ignored_apps, 0), again.getText().toString());
        assertFalse(again.isEnabled());
        // Lets the action bar's menu refresh before its Select all item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppHost.findText(ignored.findViewById(flyme.support.v7.res.R.id.action_bar), text(R.string.select_all)));
        assertFalse(BackupPrefs.getIgnoredApps(host.app).contains(BETA));
    }

    @Test
    public void secondBackupSkipsAppsTheServerHoldsAndReplacesTheRecord() throws Exception {
        BackupProcessActivity first = startBackup(open(BackupOptionActivity.class, null));
        waitForEnd(first, 5);
        // Six items (four categories, two apps), both apps new.
        assertEquals(host.app.getString(R.string.backup_success_1_tip, 6, 2),
                BackupSession.getInstance().getSessionMessage());
        first.findViewById(R.id.bottom_center_btn).performClick();
        deliverServiceIntents();
        nextActivity(DesktopHomeActivity.class);
        // Snapshot of the server's app list, compared after the second backup.
        String apps = new String(Files.readAllBytes(server("apps.json").toPath()));

        BackupProcessActivity second = startBackup(open(BackupOptionActivity.class, null));
        waitForEnd(second, 5);
        // Both apps count as backed up, none of them new, and neither was sent again.
        assertEquals(2, categoryRows(second).get(4).sortOrder);
        assertEquals(host.app.getString(R.string.backup_success_2_tip, 6),
                BackupSession.getInstance().getSessionMessage());
        // The app list is unchanged, so neither apk was sent again.
        assertEquals(apps, new String(Files.readAllBytes(server("apps.json").toPath())));
        // Still one record: the second backup replaces the first instead of adding to it.
        assertEquals(1, JsonParser.parseString(new String(Files.readAllBytes(server("records.json").toPath())))
                .getAsJsonArray().size());
    }

    @Test
    public void failedPersonalExportFailsItsRowAndTheBackupGoesOn() throws Exception {
        // The personalisation service can't write its export: a file stands where its folder goes.
        Files.write(new File(host.app.getFilesDir(), "personalisation").toPath(), new byte[0]);
        BackupProcessActivity process = startBackup(open(BackupOptionActivity.class, null));
        waitForEnd(process, 5);
        // Only the personal row fails; the app summary row still succeeds.
        assertRow(categoryRows(process).get(0), text(R.string.personal_option), 0, 1);
        assertRow(categoryRows(process).get(4), text(R.string.backup_success), 1, 0);
        assertTrue(BackupSession.getInstance().isEndError());
    }

    /** An apk upload paused and taken up again reports once: the upload it replaced is dropped. */
    @Test
    public void apkUploadPausedAndResumedReportsOnce() throws Exception {
        // The check fills the session's pending apps, and the upload takes the first of them.
        waitForCheck(open(BackupOptionActivity.class, null));
        List<String> calls = new ArrayList<>();
        // Every callback method name except onProgress is logged, since progress may fire any
        // number of times.
        BaseProcessor.ProcessCallback callback = (BaseProcessor.ProcessCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BaseProcessor.ProcessCallback.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("onProgress")) {
                        calls.add(method.getName());
                    }
                    return null;
                });
        ApkProcessor upload = new ApkProcessor(host.app, BackupSession.getInstance(),
                BackupSession.getInstance().getPendingApps().get(0), callback);
        // Pausing right after starting replaces the running upload, which should report only its
        // cancel.
        upload.start();
        upload.pause();
        upload.resume();
        waitFor("the upload", () -> calls.contains("onSuccess"));
        // Lets any late callbacks arrive before the exact list is compared.
        AppHost.settle();
        assertEquals(List.of("onStart", "onCancel", "onSuccess"), calls);
    }

    @Test
    public void appOverTheSizeLimitIsLeftOutOfTheBackup() throws Exception {
        // 104,857,601 bytes is 100 MiB plus one, one byte over what the check accepts.
        installApp("com.example.huge", "Huge", 104_857_601);
        BackupOptionActivity option = open(BackupOptionActivity.class, null);
        waitForCheck(option);
        // The tip formatted with 2 apps to back up and 1 over the limit.
        assertEquals(host.app.getString(R.string.check_app_result_5_tip, 2, 1),
                subtitle(option, R.id.check_apps_option_item_view));
        BackupProcessActivity process = startBackup(option);
        waitForEnd(process, 6);
        assertRow(categoryRows(process).get(5), text(R.string.over_volume_title), 1, 2);
        // Only the two smaller apps are uploaded.
        assertEquals(2, server("apps").listFiles((d, n) -> n.endsWith(".apk")).length);
    }

    @Test
    public void autoBackupStartedThroughServiceScansChecksAndUploads() throws Exception {
        // What the service does when the alarm fires with the switch on and Wi-Fi up.
        BackupSession.getInstance().setDirty(true);
        // The service intent this sends is delivered by the waitFor that follows.
        BackupServiceLauncher.startBackup(true);
        waitFor("the auto backup", () -> BackupSession.getInstance().isEndSuccess());
        assertEquals(2, server("apps").listFiles((d, n) -> n.endsWith(".apk")).length);
        assertEquals(5, zipEntries().size());
        assertTrue(BackupSession.getInstance().isDirty());
    }

    // ------------------------------------------------------------------ the host's part

    private long installApp(String pkg, String label, int size) throws IOException {
        // The fake apk sits in the app's files folder, where its sourceDir points.
        File apk = new File(host.app.getFilesDir(), pkg + ".apk");
        // Large sizes only set the file length, so no buffer that size is made; smaller files get
        // random bytes seeded by their size, so each size always has the same content.
        if (size > 1_000_000) {
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.setLength(size);
            }
        } else {
            byte[] bytes = new byte[size];
            new Random(size).nextBytes(bytes);
            Files.write(apk.toPath(), bytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 7;
        info.versionName = "1.7";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package with the shadow package manager so the app's scan finds it.
        shadowOf(host.app.getPackageManager()).installPackage(info);
        // Returns the size so setUp can add up apkBytes.
        return size;
    }

    /**
     * Only replaces the active network info; no broadcast is sent and the service is not told.
     */
    private void setWifi(boolean wifi) {
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The same wallpaper on the home and the lock screen, as the user sets it. */
    private void setWallpaper() throws IOException {
        // One call with both flags sets the home and lock wallpapers together.
        WallpaperManager.getInstance(host.app).setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    /**
     * All server files these tests read sit in serverData's "1" folder.
     */
    private File server(String name) {
        return new File(new File(serverData, "1"), name);
    }

    /**
     * Names are sorted so the checks don't depend on the zip's order; if the zip is missing this
     * throws.
     */
    private List<String> zipEntries() throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(server("desktop"), "unknown_unknown.zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    // ------------------------------------------------------------------ driving the app

    /** Waits until cond holds, running the main looper and handing each service intent the app
     *  sends to the one running BackupRestoreService, as Android would. */
    private void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // A 30-second limit, after which the assertion below fails with the awaited thing's name.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // The app's clock moves with the real one, a frame at a time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Service intents the app sent during that step are handed on before the condition is
            // checked.
            deliverServiceIntents();
            // Runs whatever the service just posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Gives the background threads and the server real time before the next round.
            Thread.sleep(20);
        }
    }

    /**
     * Loops until no started-service intent is left; the controller is built and created once,
     * from the first intent, and every intent then gets its own startCommand.
     */
    private void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(BackupRestoreService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * setup() runs create, start and resume; the controller is kept so tearDown can take the
     * screen down.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Takes the next started activity at once, so one must already have been started.
     */
    private Intent nextActivity(Class<? extends Activity> type) {
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    private Intent waitForActivity(Class<? extends Activity> type) throws InterruptedException {
        // A one-slot array lets the lambda hand back the intent it took.
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Matches the latest dialog by its title, so an older dialog still on screen doesn't count.
     */
    private AlertDialog waitForDialog(int titleRes) throws InterruptedException {
        waitFor("dialog " + text(titleRes), () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text(titleRes).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog hands the click on through the main looper, past the next frame. */
    private void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // 50 ms takes the looper past the frame after which the click is handed on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(dialog.isShowing());
    }

    /** Waits for the app check, presses start, and opens the progress screen it starts; the
     *  service gets its start intent with the next wait. */
    private BackupProcessActivity startBackup(BackupOptionActivity option) throws InterruptedException {
        // The start button can only be pressed after the check has ended.
        waitForCheck(option);
        option.findViewById(R.id.bottom_center_btn).performClick();
        return open(BackupProcessActivity.class, nextActivity(BackupProcessActivity.class));
    }

    private void waitForCheck(BackupOptionActivity option) throws InterruptedException {
        TextView start = option.findViewById(R.id.bottom_center_btn);
        // The start button reads start_text only once the app check has finished.
        waitFor("the app check", () -> text(R.string.start_text).contentEquals(start.getText()));
    }

    private BackupAppsActivity openApps(BackupOptionActivity option) throws InterruptedException {
        waitForCheck(option);
        option.findViewById(R.id.check_apps_option_item_view).performClick();
        return open(BackupAppsActivity.class, waitForActivity(BackupAppsActivity.class));
    }

    /** Wi-Fi goes: the service hears it (as its network observer tells it) and pauses the
     *  backup before the running step can report. */
    private void loseWifi() {
        // Calls the service directly, so it must already exist; the network state changes first so
        // the service sees Wi-Fi gone.
        setWifi(false);
        service.get().onWifiStateChanged(false);
        deliverServiceIntents();
    }

    private static CheckBox checkBox(Activity activity, int rowId) {
        // The check box is the row's right-hand view.
        return ((OptionItemView) activity.findViewById(rowId)).getRightView(CheckBox.class);
    }

    private static List<Boolean> appChecks(BackupAppsActivity apps) {
        RecyclerView list = list(apps, R.id.backup_apps_mzrv);
        List<Boolean> checks = new ArrayList<>();
        // Starts at 2 because positions 0 and 1 hold no app rows.
        for (int i = 2; i < list.getAdapter().getItemCount(); i++) {
            OptionItemView row = (OptionItemView) list.findViewHolderForAdapterPosition(i).itemView;
            checks.add(row.getStateView(CheckBox.class).isChecked());
        }
        return checks;
    }

    private static List<Boolean> selected(List<BackupAppInfo> apps) {
        List<Boolean> selected = new ArrayList<>();
        for (BackupAppInfo app : apps) {
            selected.add(app.isSelected());
        }
        return selected;
    }

    /** Waits until the progress screen shows the category list with at least minRows rows. */
    private void waitForEnd(BackupProcessActivity process, int minRows) throws InterruptedException {
        // Row counts differ by test (3 to 6), so each caller gives the count that marks its end.
        waitFor("the end of the backup", () -> categoryRows(process).size() >= minRows);
    }

    private static String subtitle(Activity activity, int rowId) {
        return subtitle(activity.findViewById(rowId));
    }

    private static String subtitle(View row) {
        return ((TextView) row.findViewById(R.id.sub_title_tv)).getText().toString();
    }

    private static RecyclerView list(Activity activity, int listId) {
        // Measured and laid out at 480 by 4000 so every row in these short lists is bound; a row
        // never laid out has no view holder to find.
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static void clickRow(Activity activity, int listId, int position) {
        list(activity, listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the row's click work before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ListItemModel> categoryRows(BackupProcessActivity process) {
        // Reads the adapter's models rather than the views, so rows are seen even if not yet
        // drawn.
        RecyclerView list = list(process, R.id.backup_category_entries_mz_rv);
        MultiTypeAdapter<?> adapter = (MultiTypeAdapter<?>) list.getAdapter();
        List<ListItemModel> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add((ListItemModel) adapter.getItem(i));
        }
        return rows;
    }

    private static void assertRow(ListItemModel row, String title, int height, int width) {
        assertEquals(title, row.title);
        assertEquals(height, row.height);
        assertEquals(width, row.width);
    }

    private static List<String> rowTitles(Activity activity, int listId) {
        RecyclerView list = list(activity, listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.title_tv);
            // Keeps only rows that have both a title and the list item view, skipping the other
            // kinds of rows.
            if (title != null && row.findViewById(R.id.OI_list_item) != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static List<BackupRecordBean> recordsOf(DesktopHomeActivity home) {
        RecyclerView list = home.findViewById(R.id.backup_list_mz_rv);
        MultiTypeAdapter<?> adapter = (MultiTypeAdapter<?>) list.getAdapter();
        List<BackupRecordBean> records = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items are wrapped, so each is unwrapped and only the record beans are kept.
            Object row = ((ViewTypeWrapper) adapter.getItem(i)).getWrapped();
            if (row instanceof BackupRecordBean) {
                records.add((BackupRecordBean) row);
            }
        }
        return records;
    }

    private String text(int res) {
        return host.app.getString(res);
    }
}
