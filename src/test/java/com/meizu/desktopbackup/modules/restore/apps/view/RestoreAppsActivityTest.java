/*
 * Robolectric tests of the app-picking screen on a seeded RestoreTestHost. The first goes from
 * options to the app list and back with its result, then runs the restore and checks that only
 * picked apps get installed. The second saves the screen's state through a Parcel and rebuilds the
 * activity from it. Rows are reached by fixed adapter positions, so a change to the list's headers
 * or order moves them.
 */
package com.meizu.desktopbackup.modules.restore.apps.view;

import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.MAPS;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.NOTES;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.restore.RestoreTestHost;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.option.view.RestoreOptionActivity;
import com.meizu.desktopbackup.modules.restore.process.view.RestoreProcessActivity;
import com.meizu.desktopbackup.widget.OptionItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * InstallingSession is registered so the restore's commits install packages and report a status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RestoreTestHost.InstallingSession.class)
public class RestoreAppsActivityTest {
    // Rows: tip, "can restore", Notes, Maps, space, "already on this phone", Clock
    private static final int NOTES_ROW = 2;
    private static final int MAPS_ROW = 3;
    private static final int CLOCK_ROW = 6;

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
    public void pickedAppsAloneAreRestored() throws Exception {
        RestoreOptionActivity options = host.openOptions();
        options.findViewById(R.id.check_apps_option_item_view).performClick();
        // Peeked, not taken, so the start stays queued for host.open and its request intent can be
        // paired with the result later.
        ShadowActivity.IntentForResult request = shadowOf(options).peekNextStartedActivityForResult();
        RestoreAppsActivity apps = host.open(RestoreAppsActivity.class);
        RecyclerView list = apps.findViewById(R.id.restore_apps_mzrv);

        // Clock is already installed: a hook, no box; the others start picked
        list.scrollToPosition(CLOCK_ROW);
        host.idle();
        assertEquals(View.GONE, box(list, CLOCK_ROW).getVisibility());
        assertTrue(box(list, NOTES_ROW).isChecked());

        // "Unselect all" clears both boxes (the rows rebind from the entries), a tap picks Notes again
        AppHost.tapBarItem(apps, R.string.unselect_all);
        host.idle();
        assertFalse(box(list, NOTES_ROW).isChecked());
        assertFalse(box(list, MAPS_ROW).isChecked());
        host.tapRow(list, NOTES_ROW);
        assertTrue(box(list, NOTES_ROW).isChecked());
        // Maps is unpicked, so the picked Notes and the already installed Clock make two.
        assertEquals(2, RestoreSession.getInstance().getRestoredEntries().size());

        // Back hands the count (Notes and Clock) to the option screen
        apps.onBackPressed();
        // Robolectric does not route results between activities, so the apps screen's code and
        // intent are handed to the options screen with the original request.
        shadowOf(options).receiveResult(request.intent, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        assertTrue(texts(options.findViewById(R.id.check_apps_option_item_view))
                .contains(options.getString(R.string.select_restore_app_count_tip, 2)));

        // The restore installs Notes and leaves Maps out
        host.confirmStart(options, RestoreProcessActivity.class);
        // The flag is set by background work; await gives it up to 20 s.
        host.await("the restore's end", () -> RestoreSession.getInstance().isFinishedSuccess());
        PackageManager pm = host.app.getPackageManager();
        // 12 is Notes's version in the seeded apk header, so the backed-up apk is what got
        // installed.
        assertEquals(12, pm.getPackageInfo(NOTES, 0).versionCode);
        // Maps was removed after seeding and then unpicked, so it must still be absent.
        assertTrue(pm.getInstalledPackages(0).stream().noneMatch(p -> p.packageName.equals(MAPS)));
    }

    @Test
    public void entriesKeptOutsideTheProcessComeBackWithTheirState() throws Exception {
        host.openOptions().findViewById(R.id.check_apps_option_item_view).performClick();
        RestoreAppsActivity apps = host.open(RestoreAppsActivity.class);

        // The saved state goes through a parcel, as when the system keeps it for a new process
        Bundle saved = new Bundle();
        apps.onSaveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // Writing and reading the bundle marshals the entries, so the check fails unless they
        // survive parcelling, not just staying in memory.
        parcel.writeBundle(saved);
        // Rewinds to the start, else readBundle would read past the written data.
        parcel.setDataPosition(0);
        ActivityController<RestoreAppsActivity> again = Robolectric.buildActivity(RestoreAppsActivity.class)
                .setup(parcel.readBundle(getClass().getClassLoader()));
        parcel.recycle();
        RestoreAppsActivity back = again.get();
        // The first app still to restore stays WAITING and the already installed one stays
        // SUCCESS.
        assertEquals(RestoreAppEntry.RestoreState.WAITING, back.pendingRestoreEntries.get(0).getState());
        assertEquals(RestoreAppEntry.RestoreState.SUCCESS, back.localExistEntries.get(0).getState());
        // This controller is not in the host's list, so it is torn down here.
        again.pause().stop().destroy();
    }

    private static CheckBox box(RecyclerView list, int position) {
        // Assumes the row is bound; an unlaid row gives a null holder and a NullPointerException.
        return ((OptionItemView) list.findViewHolderForAdapterPosition(position).itemView).getStateView(CheckBox.class);
    }
}
