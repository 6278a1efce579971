/*
 * Robolectric tests of the restore options screen on a seeded RestoreTestHost. The first loads the
 * seeded record, checks the unpacked layout, the app entries with their server URLs and the
 * category rows, then unticks two categories and checks the extras handed to the process screen.
 * The second builds the screen for a record the server lacks, and again with Wi-Fi off, checking
 * each error. No install shadow is registered, since no restore runs here.
 */
package com.meizu.desktopbackup.modules.restore.option.view;

import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.LAYOUT;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.texts;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.modules.restore.RestoreTestHost;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.model.config.RestoreConfigImpl;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.desktopbackup.widget.OptionItemView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestoreOptionActivityTest {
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
    public void loadsTheRecordAndHandsTheChosenCategoriesToTheRestore() throws Exception {
        RestoreOptionActivity options = host.openOptions();

        // The backup zip came from the server and is unpacked; the three apps are listed, those
        // not on this phone with their icon and apk addresses on the server
        assertEquals(LAYOUT, new String(Files.readAllBytes(new File(
                RestoreConfigImpl.unpackedPath(AppPaths.SHELL_DB_PATH)).toPath()), UTF_8));
        // All three backed-up apps are entries, Clock included though already installed.
        assertEquals(3, RestoreSession.getInstance().getEntries().size());
        for (RestoreAppEntry entry : RestoreSession.getInstance().getNotDoneEntries()) {
            // Both URLs end in the apk's md5 under /files/1/, the name seed's upload gave it; each
            // URL doubles as the failure message.
            assertTrue(entry.getApkUrl(), entry.getApkUrl().endsWith("/files/1/" + entry.getMd5() + ".apk"));
            assertTrue(entry.getIconUrl(), entry.getIconUrl().endsWith("/files/1/" + entry.getMd5() + ".png"));
        }
        // Only Notes and Maps are not done, since Clock is already on this phone.
        assertEquals(2, RestoreSession.getInstance().getNotDoneEntries().size());

        // Assist was backed up (checked), notifications were not
        String shown = texts(options.getWindow().getDecorView());
        // The count tip shows all three apps, as nothing has been unpicked yet.
        assertTrue(shown, shown.contains(options.getString(R.string.select_restore_app_count_tip, 3)));
        assertTrue(shown, shown.contains(options.getString(R.string.no_backup)));
        OptionItemView assist = options.findViewById(R.id.assist_option_item_view);
        // Checked because ASSIST was in the category list seed uploaded.
        assertTrue(assist.getStateView(CheckBox.class).isChecked());

        // Untick assist and the personal row, start and confirm: the restore gets the desktop alone
        assist.performClick();
        assertFalse(assist.getStateView(CheckBox.class).isChecked());
        options.findViewById(R.id.personal_option_item_view).performClick();
        options.findViewById(R.id.bottom_center_btn).performClick();
        RestoreTestHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Taken from the start queue without building it, so only its extras are inspected.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(RestoreProcessActivity.class.getName(), started.getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertFalse(started.getBooleanExtra("extra_restore_assist", true));
        assertFalse(started.getBooleanExtra("extra_restore_personal", true));
        assertFalse(started.getBooleanExtra("extra_restore_notification_status_bar", true));
        assertTrue(started.getBooleanExtra("extra_restore_desktop", false));
        assertTrue(options.isFinishing());
    }

    @Test
    public void showsLoadAndNetworkErrors() throws Exception {
        // A record the server does not hold: the download error
        Intent intent = new Intent().putExtra(RestoreOptionActivity.DEVICE, "another_phone")
                .putExtra(RestoreOptionActivity.VERSION, 40).putExtra(RestoreOptionActivity.TYPE, "DESKTOP");
        RestoreOptionActivity missing = host.build(RestoreOptionActivity.class, intent);
        String error = missing.getString(R.string.download_launcher_data_error);
        host.await("the load error", () -> texts(missing.getWindow().getDecorView()).contains(error));
        assertEquals(View.GONE, missing.findViewById(R.id.restore_option_container).getVisibility());

        // No network: the network error, and nothing was loaded
        host.setWifi(false);
        RestoreOptionActivity offline = host.build(RestoreOptionActivity.class, intent);
        String noNetwork = offline.getString(R.string.mz_wif_setting_dialog_message);
        host.await("the network error", () -> texts(offline.getWindow().getDecorView()).contains(noNetwork));
        // Neither attempt loaded anything, so the session still has no entries.
        assertEquals(0, RestoreSession.getInstance().getEntries().size());
    }
}
