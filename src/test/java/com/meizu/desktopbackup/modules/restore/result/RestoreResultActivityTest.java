/*
 * Checks the result screen for apps that failed. Notes is refused once, the restore ends with an
 * error, and the failed row on the category list opens RestoreResultActivity listing only Notes.
 * Its checkbox switches the bottom button between Retry and Complete. Retry hands back to the
 * existing process screen, where the restore then finishes with Notes installed.
 */
package com.meizu.desktopbackup.modules.restore.result;

import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.NOTES;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;

import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.restore.RestoreTestHost;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.desktopbackup.widget.OptionItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RestoreTestHost.InstallingSession.class)
public class RestoreResultActivityTest {
    // Finished rows: Personal, Assist, Desktop (one each), then restored, failed, already on this phone
    private static final int FAILED_ROW = 4;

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
    public void failedAppsAreListedAndRetried() throws Exception {
        // The installer refuses Notes once
        RestoreTestHost.InstallingSession.failures.put(NOTES, "INSTALL_FAILED_INSUFFICIENT_STORAGE: no room");
        RestoreProcessActivity process = host.confirmStart(host.openOptions(), RestoreProcessActivity.class);
        host.await("the end with an error", () -> RestoreSession.getInstance().isFinishedWithError());

        host.tapRow(process.findViewById(R.id.restore_category_entries_mz_rv), FAILED_ROW);
        // Picks up the result activity that the tap started.
        RestoreResultActivity result = host.open(RestoreResultActivity.class);
        RecyclerView list = result.findViewById(R.id.restore_result_list_mz_rv);
        Button button = result.findViewById(R.id.bottom_center_btn);
        // Only Notes failed, so the list has one item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Notes"));
        assertEquals(result.getString(R.string.retry), button.getText().toString());

        // Unticked there is nothing to retry; ticked again, Retry goes back to the restore
        CheckBox box = ((OptionItemView) list.findViewHolderForAdapterPosition(0).itemView).getStateView(CheckBox.class);
        box.performClick();
        // With no app ticked, the button offers Complete instead of Retry.
        assertEquals(result.getString(R.string.complete), button.getText().toString());
        box.performClick();
        button.performClick();
        // Delivers the intent that Retry sent to the process activity already running.
        host.newIntent(process);
        host.await("the end", () -> RestoreSession.getInstance().isFinishedSuccess());
        // The package manager now knows Notes, with versionCode 12.
        assertEquals(12, host.app.getPackageManager().getPackageInfo(NOTES, 0).versionCode);
    }
}
