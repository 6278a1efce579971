/*
 * Runs a full restore through the real screens on RestoreTestHost, with
 * RestoreTestHost.InstallingSession as the install shadow. It taps the uploaded record on the home
 * screen, waits for the options screen to load the backup, confirms the start and waits for the
 * process screen's results. It then checks every effect of the restore: installed package
 * versions, a ranged apk download, the launcher's layout file and its finished flag, a saved icon,
 * the assist setting, the personal settings through a fresh export, and both wallpapers. Last, it
 * opens the result screen from a results row. The host's await, tapRow, open and confirmStart
 * calls carry the flow from screen to screen in that order.
 */
package com.meizu.desktopbackup.modules.restore;

import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.ASSIST_KEY;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.LAYOUT;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.MAPS;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.NOTES;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.PERSONAL;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.texts;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.home.view.DesktopHomeActivity;
import com.meizu.desktopbackup.modules.restore.option.view.RestoreOptionActivity;
import com.meizu.desktopbackup.modules.restore.process.model.apkicon.ApkIconRepositoryImpl;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.desktopbackup.modules.restore.result.RestoreResultActivity;
import com.meizu.desktopbackup.settings.BackupSettings;
import com.meizu.launcherstub.LauncherSettingsProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A restore as a user starts it under the app's start: the home screen lists the uploaded record,
 * a tap on it leads through the options to the restore, which installs the apps, hands the layout
 * to the launcher and imports the settings, and ends on the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RestoreTestHost.InstallingSession.class)
public class RestoreFromHomeTest {
    // Finished rows: Personal, Assist, Desktop, then the restored apps and the apps already on this phone
    private static final int RESTORED_ROW = 3;

    private RestoreTestHost host;

    @Before
    public void setUp() throws Exception {
        host = RestoreTestHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void restoreFromTheHomeScreenEndsOnTheResultScreen() throws Exception {
        // The link is taken before the home screen is built; its requests list is read after the
        // restore to find the apk download.
        RestoreTestHost.SlowLink link = host.link();
        DesktopHomeActivity home = host.build(DesktopHomeActivity.class, new Intent());
        RecyclerView records = home.findViewById(R.id.backup_list_mz_rv);
        // row returns -1 until a record item is in the list, so this waits for the list to load.
        host.await("the record list", () -> row(records) >= 0);
        host.tapRow(records, row(records));

        RestoreOptionActivity options = host.open(RestoreOptionActivity.class);
        View container = options.findViewById(R.id.restore_option_container);
        // The options container shows once the backup has loaded; starting the restore before that
        // is not tried.
        host.await("the backup loaded", () -> container.getVisibility() == View.VISIBLE);
        RestoreProcessActivity process = host.confirmStart(options, RestoreProcessActivity.class);
        RecyclerView results = process.findViewById(R.id.restore_category_entries_mz_rv);
        // The results list showing marks the end of the restore, so every check below runs after
        // it.
        host.await("the results", () -> results.getVisibility() == View.VISIBLE);

        // The apps came from the server (with Range) and are installed
        PackageManager pm = host.app.getPackageManager();
        // The installed version codes must equal the ones set up by the host for these packages.
        assertEquals(12, pm.getPackageInfo(NOTES, 0).versionCode);
        assertEquals(3, pm.getPackageInfo(MAPS, 0).versionCode);
        // Requires an apk GET under files/1 that carries the range bytes=0-, a download from the
        // first byte. The failure message lists every request the link saw.
        assertTrue(link.requests.toString(), link.requests.stream()
                .anyMatch(r -> r.matches("GET /c/android/files/1/\\w+\\.apk bytes=0-")));
        // The launcher has the layout and was told the restore finished, with the apps' icons saved
        assertEquals(LAYOUT, new String(Files.readAllBytes(
                LauncherSettingsProvider.restoredLayoutFile(host.app).toPath()), UTF_8));
        assertTrue(LauncherSettingsProvider.isRestoreFinished(host.app));
        assertTrue(new File(ApkIconRepositoryImpl.iconPath(NOTES)).isFile());
        // The assist settings are back as backed up
        assertEquals(0, Settings.Global.getInt(host.app.getContentResolver(), ASSIST_KEY));
        // So are the personal settings, with the personalisation service, and both wallpapers
        String[] export = new String[1];
        // The one-element array lets the anonymous listener hand back the export path, which await
        // polls for.
        BackupSettings.getInstance(host.app).startBackup(new BackupSettings.WallpaperListener() {
            @Override
            public void onSuccess(String path) {
                export[0] = path;
            }
        });
        host.await("the personal export", () -> export[0] != null);
        // A fresh export equal to PERSONAL shows the restore wrote the personal settings back.
        assertEquals(PERSONAL, new String(Files.readAllBytes(new File(export[0]).toPath()), UTF_8));
        WallpaperManager wallpapers = WallpaperManager.getInstance(host.app);
        // Both the system and the lock wallpaper must have been set during the restore.
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));

        host.tapRow(results, RESTORED_ROW);
        RestoreResultActivity result = host.open(RestoreResultActivity.class);
        String shown = texts(result.getWindow().getDecorView());
        // The result screen's visible text must name both restored apps and the success message.
        assertTrue(shown, shown.contains("Notes") && shown.contains("Maps"));
        assertTrue(shown, shown.contains(result.getString(R.string.restore_success)));
    }

    /** The position of the first backup record in the home list, or -1. */
    private static int row(RecyclerView list) {
        // The adapter is null until the list is set up, which the loop's guard covers.
        MultiTypeAdapter<?> adapter = (MultiTypeAdapter<?>) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // An item of view type 0 is taken as a backup record; the first one found is returned.
            if (((com.meizu.cloud.base.recyclerview.adapter.ViewTyped) adapter.getItem(i)).getViewType() == 0) {
                return i;
            }
        }
        return -1;
    }
}
