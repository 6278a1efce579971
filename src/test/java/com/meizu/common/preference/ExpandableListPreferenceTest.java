/*
 * Drives an ExpandableListPreference inside a PreferenceFragment under Robolectric. Host builds a
 * one-row screen whose entries map to values, show attaches a fresh Host to a new activity, and
 * pick taps the row to expand it and then taps an entry. Each tap is followed by idle, which
 * advances the paused main looper so that expansion, collapse and posted updates run before the
 * test reads state. The value is checked in the preference, in default shared preferences under
 * its key and in the summary text, then again with a refusing change listener, and finally through
 * a second Host.
 */
package com.meizu.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.common.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ExpandableListPreference in a preference list: a tap opens it, picking an entry stores the
 * entry's value under the key and closes it, and a new screen shows the stored entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandableListPreferenceTest {

    /**
     * Built anew by every show call; its preference field lets the test reach the preference
     * directly rather than through the list rows.
     */
    public static class Host extends PreferenceFragment {
        ExpandableListPreference preference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            preference = new ExpandableListPreference(getActivity());
            preference.setKey("reminder");
            preference.setTitle("Remind me");
            // Entries and entry values pair by index, so picking position 2 stores "7" and shows
            // "Weekly".
            preference.setEntries(new CharSequence[] {"Never", "Daily", "Weekly"});
            preference.setEntryValues(new CharSequence[] {"0", "1", "7"});
            screen.addPreference(preference);
            setPreferenceScreen(screen);
        }
    }

    @Test
    public void pickedEntryIsStoredAndShownOnTheNextScreen() {
        Host host = show();
        // The preference is the screen's only row, so child 0 of this list is always its view.
        ListView list = (ListView) host.getView().findViewById(android.R.id.list);
        pick(list, 2);
        // expanded is a field read directly, which works because the test shares the preference's
        // package.
        assertFalse("closed after the pick", host.preference.expanded);
        assertEquals("7", host.preference.getValue());
        // A null default makes this fail if nothing was persisted under the key.
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(host.getActivity()).getString("reminder", null));
        assertEquals("Weekly", ((TextView) list.getChildAt(0).findViewById(android.R.id.summary)).getText().toString());

        // A change listener that refuses keeps the stored value.
        host.preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return false;
            }
        });
        // Without the listener, position 1 would store "1"; with it refusing, the stored value
        // must stay "7".
        pick(list, 1);
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(host.getActivity()).getString("reminder", null));
        // The row and summary show the kept entry, not the refused one.
        assertEquals("Weekly", ((TextView) list.getChildAt(0).findViewById(android.R.id.summary)).getText().toString());
        assertEquals("Weekly", host.preference.getSummary().toString());
        // The inner entry list keeps position 2 checked, the index of the kept value "7".
        assertEquals(2, ((ListView) list.getChildAt(0).findViewById(R.id.expand_listview)).getCheckedItemPosition());

        // A second Host on a new activity reads shared preferences afresh, so it shows the value
        // was persisted and not only held by the first preference object.
        Host next = show();
        ListView nextList = (ListView) next.getView().findViewById(android.R.id.list);
        assertEquals("7", next.preference.getValue());
        assertEquals("Weekly", next.preference.getSelectedEntry());
        assertEquals("Weekly", ((TextView) nextList.getChildAt(0).findViewById(android.R.id.summary)).getText().toString());
    }

    private static Host show() {
        // setup takes the activity through create, start and resume so the fragment can attach a
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host();
        // commitNow attaches the fragment synchronously; the short idle then runs the list's
        // posted layout.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        idle(100);
        return host;
    }

    /** Opens the preference with a tap on its row and taps the entry at position. */
    private static void pick(ListView list, int position) {
        // Position 0 and id 0 name the single row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // 500 ms of looper time lets the expansion finish, so the entry list is shown when the
        // assertion below checks it.
        idle(500);
        ListView entries = (ListView) list.getChildAt(0).findViewById(R.id.expand_listview);
        assertTrue(entries.isShown());
        entries.performItemClick(entries.getChildAt(position), position, position);
        // 1000 ms covers the collapse that the caller's expanded check expects.
        idle(1000);
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due by then, so
        // delays and animations finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
