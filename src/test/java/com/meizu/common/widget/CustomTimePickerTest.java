/*
 * Checks CustomTimePicker's conversions under Robolectric: a new picker reads the current time,
 * setTimeMillis and getDate round-trip a Gregorian time, setDate with its lunar flags maps a lunar
 * date, leap or not, to Gregorian, and the lunar month column puts a leap month right after the
 * ordinary month of the same number. getDate fills a six-slot array whose first five slots are
 * year, month, day, hour and minute; the sixth reads 0 for a Gregorian time and 1 after a
 * leap-month date. shownMonths captures the month column's drawText calls, so no layout is needed.
 * The third test fixes SystemClock before building each picker, because the picker's selectable
 * window starts on the current day.
 */
package com.meizu.common.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import com.meizu.common.util.LunarCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * CustomTimePicker's date and time: the time it reads after construction and after
 * setTimeMillis, a lunar date in a leap month converted to Gregorian and back, and the lunar
 * month column around a leap month.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTimePickerTest {

    /**
     * Times are compared after integer division by this, so seconds and milliseconds drop out and
     * values match to the minute.
     */
    private static final long MINUTE = 60 * 1000L;

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void readsNowAfterConstructionAndTheTimeSetLater() {
        // before and after bracket the constructor, so the minute read must fall between them even
        // if a minute boundary passes during construction.
        long before = System.currentTimeMillis() / MINUTE;
        CustomTimePicker picker = new CustomTimePicker(activity);
        long after = System.currentTimeMillis() / MINUTE;
        long read = picker.getTimeMillis() / MINUTE;
        assertTrue("now to the minute, was " + read + " not in " + before + ".." + after,
                read >= before && read <= after);

        // 19:45 on the 31st of the next month that has one, inside the picker's twelve-month
        // window: a day past the length of the current month when that is shorter.
        Calendar later = Calendar.getInstance();
        // Day 1 first, so each add moves exactly one month without a late day being clamped to a
        // shorter month.
        later.set(Calendar.DAY_OF_MONTH, 1);
        // Stops on the first later month with 31 days; this takes at most two steps, since no two
        // consecutive months both have fewer than 31 days, which keeps the date inside the window.
        do {
            later.add(Calendar.MONTH, 1);
        } while (later.getActualMaximum(Calendar.DAY_OF_MONTH) < 31);
        later.set(Calendar.DAY_OF_MONTH, 31);
        later.set(Calendar.HOUR_OF_DAY, 19);
        later.set(Calendar.MINUTE, 45);
        picker.setTimeMillis(later.getTimeInMillis(), false);
        // later keeps the current seconds and milliseconds, which the division by MINUTE ignores.
        assertEquals(later.getTimeInMillis() / MINUTE, picker.getTimeMillis() / MINUTE);
        int[] values = new int[6];
        picker.getDate(values);
        // Calendar months are zero-based, hence the +1; seconds are not among the slots read, and
        // the sixth slot is 0 here.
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
        // The sixth slot reads 1 after a leap-month date.
        assertEquals(1, values[5]);
        picker.setDate(2023, 2, 1, true, false);
        picker.getDate(values);
        assertEquals("[2023, 2, 20]", Arrays.toString(Arrays.copyOf(values, 3)));
        // solarToLunar returns year, month, day and a fourth value of 1 for the leap month, so the
        // conversion holds in both directions.
        assertArrayEquals(new int[] {2023, 2, 1, 1}, LunarCalendar.solarToLunar(2023, 3, 22));
    }

    /**
     * The picker's window starts today; the widget package is instrumented so that its clock
     * reads the day set here.
     */
    @Test
    @Config(instrumentedPackages = "com.meizu.common.widget")
    public void lunarMonthColumnHoldsTheLeapMonthInItsPlace() {
        // 1 March 2025 is lunar 2025 2/2, and the window runs into lunar 2026. Lunar 2025 has a
        // leap sixth month, from 25 July 2025; its seventh month starts on 23 August.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2025, Calendar.MARCH, 1, 12, 0).getTimeInMillis());
        // Built after the clock is set, so its window starts on that day.
        CustomTimePicker picker = new CustomTimePicker(activity);
        // The column draws the item before the selection, the selection and the item after, so the
        // leap sixth month shows directly after the ordinary sixth.
        picker.setDate(2025, 6, 1, true, false);
        assertEquals(Arrays.asList("Month 5", "Month 6", "Leap Month 6"), shownMonths(picker));
        ScrollTextView months = (ScrollTextView) picker.findViewById(com.meizu.common.R.id.mc_scroll_month);
        int[] values = new int[6];
        // One item on is the leap month, and the one after it the seventh month.
        months.setCurrentItem(months.getCurrentItem() + 1);
        assertEquals(Arrays.asList("Month 6", "Leap Month 6", "Month 7"), shownMonths(picker));
        picker.getDate(values);
        assertEquals("[2025, 7, 25]", Arrays.toString(Arrays.copyOf(values, 3)));
        months.setCurrentItem(months.getCurrentItem() + 1);
        picker.getDate(values);
        assertEquals("[2025, 8, 23]", Arrays.toString(Arrays.copyOf(values, 3)));
        // 1 August 2025, lunar leap 6/8, switched to lunar and back.
        picker.setDate(2025, 8, 1, false, false);
        // setLunar converts the shown date instead of reinterpreting its numbers: the Gregorian
        // date read back is the same after switching to lunar and back.
        picker.setLunar(true);
        assertEquals(Arrays.asList("Month 6", "Leap Month 6", "Month 7"), shownMonths(picker));
        picker.getDate(values);
        assertEquals("[2025, 8, 1]", Arrays.toString(Arrays.copyOf(values, 3)));
        picker.setLunar(false);
        picker.getDate(values);
        assertEquals("[2025, 8, 1]", Arrays.toString(Arrays.copyOf(values, 3)));
        // The window's last month, lunar 2026 1, ends on its 12th day, 28 February 2026.
        picker.setDate(2026, 1, 20, true, false);
        picker.getDate(values);
        assertEquals("[2026, 2, 28]", Arrays.toString(Arrays.copyOf(values, 3)));

        // 4 July 2025 is lunar 2025 6/10: the window's first day bounds the ordinary sixth month
        // only, and the leap month keeps its first day, 25 July 2025.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2025, Calendar.JULY, 4, 12, 0).getTimeInMillis());
        // Rebuilt after the clock moves, since a picker's window starts on the day it is built.
        picker = new CustomTimePicker(activity);
        // Only the ordinary sixth month is cut by the window's start; day 1 of the leap month lies
        // after it and comes back unchanged.
        picker.setDate(2025, 6, 1, true, true);
        picker.getDate(values);
        assertEquals("[2025, 7, 25]", Arrays.toString(Arrays.copyOf(values, 3)));

        // 1 February 2028 is lunar 2028 1/7: the window, to 31 January 2029, stays in that year,
        // which has a leap fifth month.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2028, Calendar.FEBRUARY, 1, 12, 0).getTimeInMillis());
        picker = new CustomTimePicker(activity);
        picker.setDate(2028, 6, 1, true, false);
        // Here the leap fifth month is drawn before month 6, the same placement seen from the
        // following month.
        assertEquals(Arrays.asList("Leap Month 5", "Month 6", "Month 7"), shownMonths(picker));
        // The window's last month, lunar 2028 12, ends on 31 January 2029.
        picker.setDate(2028, 12, 29, true, false);
        picker.getDate(values);
        assertEquals("[2029, 1, 31]", Arrays.toString(Arrays.copyOf(values, 3)));
    }

    /** The month column's selected item and its neighbours, as an unmeasured column draws them. */
    private static List<String> shownMonths(CustomTimePicker picker) {
        final List<String> texts = new ArrayList<>();
        // A 1x1 bitmap is enough because drawText records the strings instead of rendering; the
        // column draws its selected item and its neighbours in order.
        picker.findViewById(com.meizu.common.R.id.mc_scroll_month).draw(
                new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        texts.add(text);
                    }
                });
        return texts;
    }
}
