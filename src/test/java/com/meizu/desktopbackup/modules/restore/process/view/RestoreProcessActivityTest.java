/*
 * Drives the restore screen end to end against RestoreTestHost's server, over a SlowLink whose
 * bytesPerSecond sets the pace. Installs are recorded by the InstallingSession shadow. Each test
 * gets a fresh host from setUp and has it stopped in tearDown. Most tests start through
 * startSlowly, which opens the option screen, confirms and waits until Notes has some bytes, so
 * the restore is caught mid-download. They then act on the bottom buttons or dialogs and wait on
 * RestoreSession's singleton state. The tests cover pause and continue, the list of rows, stop,
 * low storage, retrying failures, a pause during the layout step and a stop during phone setup.
 */
package com.meizu.desktopbackup.modules.restore.process.view;

import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.MAPS;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.NOTES;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.compontent.BackupServiceLauncher;
import com.meizu.desktopbackup.compontent.DesktopBroadcastReceiver;
import com.meizu.desktopbackup.modules.restore.RestoreTestHost;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.option.view.RestoreOptionActivity;
import com.meizu.launcherstub.LauncherSettingsProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RestoreTestHost.InstallingSession.class)
public class RestoreProcessActivityTest {
    /**
     * Started anew per test. Its server serves the apks and icons, and its helpers open screens
     * and wait on conditions.
     */
    private RestoreTestHost host;
    /**
     * The throttle every download in this test goes through. Tests change bytesPerSecond between
     * steps.
     */
    private RestoreTestHost.SlowLink link;
    /**
     * Set by each test through confirmStart. button() and entry lookups depend on it being set
     * first.
     */
    private RestoreProcessActivity process;

    @Before
    public void setUp() throws Exception {
        host = RestoreTestHost.start();
        link = host.link();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts the restore from the option screen over a slow link, until Notes has downloaded a part. */
    private RestoreAppEntry startSlowly() throws Exception {
        // 64 KiB per second keeps Notes downloading long enough for the tests to act during its
        // download.
        link.bytesPerSecond = 64 * 1024;
        process = host.confirmStart(host.openOptions(), RestoreProcessActivity.class);
        RestoreAppEntry notes = entry(NOTES);
        // Progress above zero means at least one part has arrived but, at this rate, not the whole
        // apk.
        host.await("a part of Notes", () -> notes.getProgress() > 0);
        return notes;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pauseAndContinueResumeTheDownloadWhereItStopped() throws Exception {
        RestoreAppEntry notes = startSlowly();
        // While restoring, the bottom-right button pauses. After the pause the same button
        // continues.
        button(R.id.bottom_right_btn).performClick();
        host.await("the pause", () -> RestoreSession.getInstance().isPaused());
        assertEquals(RestoreAppEntry.RestoreState.PAUSE, notes.getState());
        assertEquals(process.getString(R.string.continue_restore), button(R.id.bottom_right_btn).getText().toString());

        // Zero here lets the rest through: the wait below needs the whole restore to finish.
        link.bytesPerSecond = 0;
        button(R.id.bottom_right_btn).performClick();
        host.await("the end", () -> RestoreSession.getInstance().isFinishedSuccess());

        // The download went on from the bytes it had (Range from there), and the whole apk was installed
        String apk = "GET /c/android/files/1/" + notes.getMd5() + ".apk bytes=";
        assertTrue(link.requests.toString(), link.requests.contains(apk + "0-"));
        // A second request for the same apk starting at a byte other than 0 shows the download
        // resumed instead of starting over.
        assertTrue(link.requests.toString(), link.requests.stream()
                .anyMatch(r -> r.startsWith(apk) && !r.equals(apk + "0-")));
        // The installed bytes must equal the server's file, so the resumed parts joined in the
        // right order.
        assertArrayEquals(Files.readAllBytes(host.serverApk(NOTES).toPath()),
                RestoreTestHost.InstallingSession.installed.get(NOTES));

        // The finished steps show their ticks, drawn in the theme's blue.
        host.idle();
        // Takes the first tick view found inside the category list.
        View hook = process.findViewById(R.id.restore_category_entries_mz_rv).findViewById(R.id.restore_category_hook_view);
        // Needs NATIVE graphics mode (see the annotation) so that draw actually fills pixels.
        Bitmap drawn = Bitmap.createBitmap(hook.getWidth(), hook.getHeight(), Bitmap.Config.ARGB_8888);
        hook.draw(new Canvas(drawn));
        boolean blue = false;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int pixel = drawn.getPixel(x, y);
                // A pixel counts as blue when alpha exceeds 128 and blue beats red by more than
                // 128. For example, alpha 255, red 30 and blue 200 count, since 200 > 158.
                blue |= Color.alpha(pixel) > 0x80 && Color.blue(pixel) > Color.red(pixel) + 0x80;
            }
        }
        assertTrue(blue);
    }

    @Test
    public void eachAppsRowIsOnScreenWhileItRestores() throws Exception {
        startSlowly();
        assertRowShown("Notes");
        // Waits for Notes to be done and Maps to be the entry restoring now.
        host.await("Maps' download", () -> entry(MAPS).getState() == RestoreAppEntry.RestoreState.RESTORING);
        assertRowShown("Maps");
    }

    @Test
    public void stopEndsTheRestoreAndLeavesTheScreen() throws Exception {
        startSlowly();
        // Bottom-left is stop. It asks first, and the positive button confirms.
        button(R.id.bottom_left_btn).performClick();
        RestoreTestHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.await("the stop", () -> process.isFinishing());

        assertFalse(RestoreSession.getInstance().isStarted());
        // Notes was stopped mid-download, so it was never installed.
        assertFalse(RestoreTestHost.InstallingSession.installed.containsKey(NOTES));
        // The layout step ran before Notes, so the launcher is told the restore is over
        assertTrue(LauncherSettingsProvider.isRestoreFinished(host.app));
    }

    @Test
    public void lowStorageStallsTheRestoreWithADialog() throws Exception {
        // Leaves too little free space for the download before the restore starts.
        host.setFreeSpace(100);
        startSlowly();
        // The stall shows as a paused session with the storage dialog on top.
        host.await("the stall", () -> RestoreSession.getInstance().isPaused());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(process.getString(R.string.noEnoughVolume), shadowOf(dialog).getTitle().toString());

        // "Clean up now" opens the host's junk cleaner
        RestoreTestHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent clean = shadowOf(host.app).getNextStartedActivity();
        // The positive button starts an activity with the junk cleaner's action.
        assertEquals("com.meizu.safe.junkclean", clean.getAction());
    }

    @Test
    public void retryRestoresTheAppsThatFailed() throws Exception {
        // The server lost Maps' apk after the record was loaded: its download fails
        RestoreOptionActivity options = host.openOptions();
        File mapsApk = host.serverApk(MAPS);
        File away = new File(mapsApk.getPath() + ".away");
        // The file is moved aside after the options loaded, so the record still lists Maps but its
        // download fails. It is moved back before the retry.
        assertTrue(mapsApk.renameTo(away));
        process = host.confirmStart(options, RestoreProcessActivity.class);
        host.await("the end with an error", () -> RestoreSession.getInstance().isFinishedWithError());
        assertEquals(RestoreAppEntry.RestoreState.ERROR, entry(MAPS).getState());
        assertTrue(RestoreTestHost.InstallingSession.installed.containsKey(NOTES));
        // After one failure the right button offers a retry and shows the count 1.
        assertEquals(process.getString(R.string.retry_count, 1), button(R.id.bottom_right_btn).getText().toString());

        assertTrue(away.renameTo(mapsApk));
        button(R.id.bottom_right_btn).performClick();
        host.await("the end", () -> RestoreSession.getInstance().isFinishedSuccess());
        assertTrue(RestoreTestHost.InstallingSession.installed.containsKey(MAPS));
        // The finished screen shows the complete text once the retry succeeds.
        assertTrue(texts(process.getWindow().getDecorView()).contains(process.getString(R.string.complete)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPauseWhileAnIconFailsContinuesFromThatIcon() throws Exception {
        // Notes' icon, the first the layout step fetches, is no picture on the server and comes slowly
        RestoreOptionActivity options = host.openOptions();
        String url = entry(NOTES).getIconUrl();
        // The icon's file name on the server is the last path segment of its URL.
        String icon = url.substring(url.lastIndexOf('/') + 1);
        // 4096 zero bytes, which no image decoder accepts as a picture.
        Files.write(host.serverFile(icon).toPath(), new byte[4096]);
        // At 2048 bytes per second the 4096-byte icon takes about two seconds, which leaves time
        // to pause during it.
        link.bytesPerSecond = 2048;
        process = host.confirmStart(options, RestoreProcessActivity.class);
        // The layout step is the pending entry whose package name is "DESKTOP".
        RestoreAppEntry desktop = RestoreSession.getInstance().getPendingEntries().stream()
                .filter(e -> e.getPackageName().equals("DESKTOP")).findFirst().get();
        host.await("the layout step", () -> desktop.getState() == RestoreAppEntry.RestoreState.RESTORING);
        button(R.id.bottom_right_btn).performClick();
        host.await("the pause", () -> RestoreSession.getInstance().isPaused());

        // Continued, the step fetches that icon again and goes on past it
        link.bytesPerSecond = 0;
        button(R.id.bottom_right_btn).performClick();
        host.await("the end", () -> RestoreSession.getInstance().isFinishedSuccess());
        assertEquals(RestoreAppEntry.RestoreState.SUCCESS, desktop.getState());
    }

    @Test
    public void aRestoreStoppedDuringSetupStaysStoppedWhenSetupEnds() throws Exception {
        // During the phone's setup the restore runs on without its screen and holds the layout
        // back until setup ends
        RestoreOptionActivity options = host.openOptions();
        // Reset in finally so no other test inherits this state.
        BackupApplication.setInitialized(true);
        try {
            host.confirmStart(options, RestoreProcessActivity.class);
            // Holding the layout back shows as a paused session.
            host.await("the layout held back", () -> RestoreSession.getInstance().isPaused());
            // Stopped, as the stop on the restore screen does it
            BackupServiceLauncher.stopRestore();
            host.idle();
            // The stop takes effect right away, even without the restore screen.
            assertFalse(RestoreSession.getInstance().isStarted());

            // The setup-complete broadcast must not start the stopped restore again.
            host.app.sendBroadcast(new Intent(DesktopBroadcastReceiver.ACTION_SETUP_DESKTOP_COMPLETE));
            host.idle();
            assertFalse(RestoreSession.getInstance().isStarted());
        } finally {
            BackupApplication.setInitialized(false);
        }
    }

    /** The app's row comes to lie whole within the progress list. */
    private void assertRowShown(String label) throws InterruptedException {
        RecyclerView list = process.findViewById(R.id.restore_app_entries_mz_rv);
        host.await("the row of " + label + " on screen", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A row matches when its text begins with the label and a newline and it lies
                // wholly between the list's top and bottom.
                if (texts(row).startsWith(label + "\n") && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
                    return true;
                }
            }
            return false;
        });
    }

    private Button button(int id) {
        return process.findViewById(id);
    }

    private static RestoreAppEntry entry(String pkg) {
        // Searches every entry, not only the pending ones. get() fails the test if the package is
        // absent.
        return RestoreSession.getInstance().getEntries().stream()
                .filter(e -> e.getPackageName().equals(pkg)).findFirst().get();
    }
}
