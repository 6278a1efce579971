package com.meizu.common.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meizu.common.util.LunarCalendar;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CustomTimePicker's date and time: the time it reads after construction and after
 * setTimeMillis, and a lunar date in a leap month converted to Gregorian and back.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTimePickerTest {

    private static final long MINUTE = 60 * 1000L;

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void readsNowAfterConstructionAndTheTimeSetLater() {
        long before = System.currentTimeMillis() / MINUTE;
        CustomTimePicker picker = new CustomTimePicker(activity);
        long after = System.currentTimeMillis() / MINUTE;
        long read = picker.getTimeMillis() / MINUTE;
        assertTrue("now to the minute, was " + read + " not in " + before + ".." + after,
                read >= before && read <= after);

        // 19:45 on the 31st of the next month that has one, inside the picker's twelve-month
        // window: a day past the length of the current month when that is shorter.
        Calendar later = Calendar.getInstance();
        later.set(Calendar.DAY_OF_MONTH, 1);
        do {
            later.add(Calendar.MONTH, 1);
        } while (later.getActualMaximum(Calendar.DAY_OF_MONTH) < 31);
        later.set(Calendar.DAY_OF_MONTH, 31);
        later.set(Calendar.HOUR_OF_DAY, 19);
        later.set(Calendar.MINUTE, 45);
        picker.setTimeMillis(later.getTimeInMillis(), false);
        assertEquals(later.getTimeInMillis() / MINUTE, picker.getTimeMillis() / MINUTE);
        int[] values = new int[6];
        picker.getDate(values);
        assertArrayEquals(new int[] {later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1,
                later.get(Calendar.DAY_OF_MONTH), 19, 45, 0}, values);
    }

    @Test
    public void lunarDatesConvertWithTheirLeapMonth() {
        CustomTimePicker picker = new CustomTimePicker(activity);
        int[] values = new int[6];
        // Lunar year 2023 has a leap second month: its first day is 22 March 2023, while the
        // first day of the ordinary second month is 20 February.
        picker.setDate(2023, 2, 1, true, true);
        picker.getDate(values);
        assertEquals("[2023, 3, 22]", Arrays.toString(Arrays.copyOf(values, 3)));
        assertEquals(1, values[5]);
        picker.setDate(2023, 2, 1, true, false);
        picker.getDate(values);
        assertEquals("[2023, 2, 20]", Arrays.toString(Arrays.copyOf(values, 3)));
        assertArrayEquals(new int[] {2023, 2, 1, 1}, LunarCalendar.solarToLunar(2023, 3, 22));
    }
}
