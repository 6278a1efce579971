// Stand-in for the maker's UI library (com.meizu.common): its Chinese lunar calendar conversions,
// here on the platform's android.icu.util.ChineseCalendar.
package com.meizu.common.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lunar years are numbered by the Gregorian year in which they begin (ChineseCalendar's
 * EXTENDED_YEAR minus 2637); months and days are 1-based, and a leap month carries the number of
 * the month it follows.
 */
public class LunarCalendar {
    private static final int YEAR_OFFSET = 2637;
    private static final Map<Integer, Integer> leapMonths = new HashMap<>();

    /**
     * Returns {lunar year, month, day, 1 if the month is a leap month else 0} for a Gregorian date
     * with a 1-based month.
     */
    public static int[] solarToLunar(int year, int month, int day) {
        // Noon keeps the instant inside the same local day in any time zone.
        GregorianCalendar solar = new GregorianCalendar(year, month - 1, day, 12, 0, 0);
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(solar.getTimeInMillis());
        return new int[]{
                lunar.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET,
                lunar.get(ChineseCalendar.MONTH) + 1,
                lunar.get(ChineseCalendar.DAY_OF_MONTH),
                lunar.get(ChineseCalendar.IS_LEAP_MONTH)};
    }

    /**
     * Returns {year, 1-based month, day} of the Gregorian date for a lunar date. isLeapMonth only
     * counts when the month is that year's leap month.
     */
    public static int[] lunarToSolar(int year, int month, int day, boolean isLeapMonth) {
        ChineseCalendar lunar = lunarDate(year, month, 1, isLeapMonth);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, Math.max(1, Math.min(day,
                lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH))));
        GregorianCalendar solar = new GregorianCalendar();
        solar.setTimeInMillis(lunar.getTimeInMillis());
        return new int[]{solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1,
                solar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Returns the month (1–12) the lunar year's leap month follows, or 0 when it has none.
     */
    public static int getLeapMonth(int year) {
        synchronized (leapMonths) {
            Integer cached = leapMonths.get(year);
            if (cached != null) {
                return cached;
            }
        }
        int leapMonth = 0;
        ChineseCalendar lunar = lunarDate(year, 1, 1, false);
        // Steps month by month through the year; ChineseCalendar visits the leap month in its
        // place.
        for (int i = 0; i < 13; i++) {
            lunar.add(ChineseCalendar.MONTH, 1);
            if (lunar.get(ChineseCalendar.EXTENDED_YEAR) - YEAR_OFFSET != year) {
                break;
            }
            if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                leapMonth = lunar.get(ChineseCalendar.MONTH) + 1;
                break;
            }
        }
        synchronized (leapMonths) {
            leapMonths.put(year, leapMonth);
        }
        return leapMonth;
    }

    /**
     * Returns 29 or 30: the length of the lunar month, or of its leap month when isLeapMonth is
     * set and the month is that year's leap month.
     */
    public static int getLunarMonthDays(int year, int month, boolean isLeapMonth) {
        return lunarDate(year, month, 1, isLeapMonth).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
    }

    private static ChineseCalendar lunarDate(int year, int month, int day, boolean isLeapMonth) {
        // getLeapMonth itself asks for no leap month, so this does not recurse.
        boolean leap = isLeapMonth && month == getLeapMonth(year);
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.clear();
        lunar.set(ChineseCalendar.EXTENDED_YEAR, year + YEAR_OFFSET);
        lunar.set(ChineseCalendar.MONTH, month - 1);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, day);
        lunar.set(ChineseCalendar.HOUR_OF_DAY, 12);
        lunar.getTimeInMillis();
        return lunar;
    }
}
