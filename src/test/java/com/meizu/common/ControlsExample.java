/*
 * Builds one activity holding the custom time picker, a seek bar with EdgeSeekBarListener and a
 * preference fragment. It drives each control once under Robolectric and prints what it reads back
 * instead of asserting. Time moves only when idle advances the main looper, so every interaction
 * is followed by an idle long enough for its posted work. clickRow finds a preference's row in the
 * fragment's ListView by identity. The test ends by saving a screenshot through AppHost and
 * unbinding the update preference.
 */
package com.meizu.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.meizu.common.preference.ExpandableListPreference;
import com.meizu.common.preference.MzPreferenceCategory;
import com.meizu.common.widget.CustomTimePicker;
import com.meizu.common.widget.listener.EdgeSeekBarListener;
import com.meizu.common.widget.listener.ScrollOffsetListener;
import com.meizu.desktopbackup.AppHost;
import com.meizu.update.facade.preference.ManualUpdatePreference;

import flyme.support.v7.app.AppCompatActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The maker's controls on one screen of an activity built on the AppCompatActivity stand-in with
 * WindowDecorActionBar2 as its bar (the app-bar decor): CustomTimePicker, a seek bar with
 * EdgeSeekBarListener, and in a preference list (with ScrollOffsetListener) MzPreferenceCategory,
 * ExpandableListPreference and ManualUpdatePreference. Drives each once and writes
 * target/screens/controls.png. Run: mvn -B test -Dtest=ControlsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsExample {

    public static class ControlsActivity extends AppCompatActivity {
        CustomTimePicker picker;
        /**
         * Created with the activity, so the test can reach the fragment and its preferences
         * through this field.
         */
        ControlsFragment fragment = new ControlsFragment();

        @Override
        protected int getDecorLayout() {
            // Replaces the activity's decor with the coordinator layout resource, which holds the
            // app bar.
            return flyme.support.v7.res.R.layout.flyme_decor_coordinator;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout screen = new LinearLayout(this);
            screen.setOrientation(LinearLayout.VERTICAL);
            picker = new CustomTimePicker(this);
            screen.addView(picker);
            SeekBar seekBar = new SeekBar(this);
            seekBar.setOnSeekBarChangeListener(new EdgeSeekBarListener() {
            });
            screen.addView(seekBar);
            FrameLayout preferences = new FrameLayout(this);
            preferences.setId(View.generateViewId());
            // Height 0 with weight 1 gives the preference frame whatever height the picker and
            // seek bar leave.
            screen.addView(preferences, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            setContentView(screen);
            getSupportActionBar().setTitle("Maker's controls");
            // commitNow attaches the fragment before onCreate returns, so its view and list exist
            // once setup() finishes.
            getFragmentManager().beginTransaction().add(preferences.getId(), fragment).commitNow();
        }
    }

    public static class ControlsFragment extends PreferenceFragment {
        ExpandableListPreference reminder;
        ManualUpdatePreference update;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            MzPreferenceCategory category = new MzPreferenceCategory(getActivity());
            category.setTitle("Reminders and updates");
            screen.addPreference(category);
            reminder = new ExpandableListPreference(getActivity());
            reminder.setKey("reminder");
            reminder.setTitle("Remind me");
            reminder.setEntries(new CharSequence[] {"Never", "Daily", "Weekly"});
            // Values pair with entries by index, so "Weekly" is stored as "7".
            reminder.setEntryValues(new CharSequence[] {"0", "1", "7"});
            category.addPreference(reminder);
            update = new ManualUpdatePreference(getActivity());
            category.addPreference(update);
            // Bound after the preference is in the category; unbindActivity at the end of
            // showControls undoes it.
            update.bindActivity(getActivity());
            setPreferenceScreen(screen);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The list view exists only once the fragment's view is created, so the scroll
            // listener is attached here rather than in onCreate.
            super.onActivityCreated(savedInstanceState);
            ((ListView) getView().findViewById(android.R.id.list)).setOnScrollListener(new ScrollOffsetListener() {
                @Override
                public void onScrolledPastTwoScreens() {
                }

                @Override
                public void onScrolledWithinTwoScreens() {
                }
            });
        }
    }

    @Test
    public void showControls() throws Exception {
        // setup() takes the activity through create, start and resume, which also adds the
        // fragment.
        ControlsActivity activity = Robolectric.buildActivity(ControlsActivity.class).setup().get();
        ControlsFragment fragment = activity.fragment;
        // Prints the action bar's class so the bar that the decor produced can be checked by eye.
        System.out.println("action bar: " + activity.getSupportActionBar().getClass().getSimpleName());
        idle(500);

        // The picker: tomorrow at 07:30, read back.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 7);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        activity.picker.setTimeMillis(tomorrow.getTimeInMillis(), false);
        // The requested time is printed next to what the picker reads back, so a mismatch shows
        // only in the output.
        System.out.println("picker set to " + tomorrow.getTime() + ", reads " + new Date(activity.picker.getTimeMillis()));

        // The preference list: expand "Remind me" and pick "Weekly".
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        clickRow(list, fragment.reminder);
        idle(500);
        // The expanded entries appear as a nested ListView inside the preference list.
        ListView entries = (ListView) list.findViewById(com.meizu.common.R.id.expand_listview);
        // Position 2 and id 2 pick the third entry, "Weekly".
        entries.performItemClick(entries.getChildAt(2), 2, 2);
        idle(1000);
        // Prints the selected entry and the value stored under "reminder" in the default
        // SharedPreferences.
        System.out.println("picked " + fragment.reminder.getSelectedEntry() + ", stored reminder="
                + PreferenceManager.getDefaultSharedPreferences(activity).getString("reminder", null));

        // The update check, answered by the update stand-in.
        clickRow(list, fragment.update);
        idle(500);
        System.out.println("update check: summary '" + fragment.update.getSummary() + "'");

        // AppHost.screenshot writes the image named "controls" and returns its file.
        System.out.println("screen: " + AppHost.screenshot(activity, "controls").getAbsolutePath());
        fragment.update.unbindActivity();
    }

    private static void clickRow(ListView list, Object preference) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                // Adapter positions count from the top of the list, while getChildAt counts only
                // visible children, so the first visible position is subtracted.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        // Reached when no adapter item is the same object as the preference.
        throw new IllegalStateException("no row for " + preference);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running each task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
