/*
 * Binds ManualUpdatePreference to a Robolectric activity, fires its click listener directly and,
 * once the main looper has drained, expects the summary to be the string
 * R.string.mzuc_manual_latest_version.
 */
package com.meizu.update.facade.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meizu.update.facade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualUpdatePreferenceTest {

    @Test
    public void clickChecksAndTheSummaryFollowsTheStatuses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManualUpdatePreference update = new ManualUpdatePreference(activity);
        update.bindActivity(activity);

        update.getOnPreferenceClickListener().onPreferenceClick(update);
        // Runs the main looper's queued tasks, so anything the check posted there has run before
        // the summary is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.mzuc_manual_latest_version), update.getSummary());
        update.unbindActivity();
    }
}
