/*
 * A combined date-and-time picker view. The month and day columns cover a fixed window, from
 * today's month through the month before it one year later, shown in either Gregorian or lunar
 * form. Hour, minute and an optional AM/PM column sit beside them. Each column is a ScrollTextView
 * that gets its text from a DataAdapter: FieldColumn serves hour, minute, AM/PM and day,
 * MonthColumn serves months, and DayColumn listens for scroll ends and clamps the day into the
 * window. The adapters write the selection straight into the shared fields hour, minute, isAm,
 * year, month, day and isLeapMonth, which getDate, getTimeMillis and the saved state read back.
 * initViews must run before any column method is used, and setDateState resizes the day column
 * before MonthColumn.setDate scrolls the months and clamps the day.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.common.R;
import com.meizu.common.util.LunarCalendar;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class CustomTimePicker extends FrameLayout {
    private static final String TAG = "CustomTimePicker";
    private static final int HALF_DAY_HOURS = 12;

    private ScrollTextView hourView;

    private ScrollTextView minuteView;

    private ScrollTextView ampmView;
    private TextView hourText;
    private TextView minuteText;
    /**
     * isAm together with hour gives the time in 12-hour mode; getCurrentHour ignores it when
     * is24Hour is true.
     */
    private boolean isAm = true;

    /**
     * In 12-hour mode hour holds 0..11 and the half of the day is kept in isAm; in 24-hour mode it
     * holds 0..23. getCurrentHour turns either form into 0..23.
     */
    private int hour = 0;

    private int minute = 0;

    /**
     * A boxed Boolean; the comparisons against a primitive in setTime and onWindowFocusChanged
     * unbox it.
     */
    private Boolean is24Hour = false;

    private FrameLayout pickerHolder;
    private TextView monthText;
    private TextView dayText;

    private MonthColumn monthColumn;
    private DayColumn dayColumn;

    private int year;
    /**
     * month is 1-based in both calendars. In lunar mode year, month and day are lunar values, and
     * isLeapMonth tells whether month is the leap copy.
     */
    private int month;
    private int day;
    /**
     * The day count last pushed to the day column by setDateState; it starts at 0, so the first
     * call always resizes.
     */
    private int lastDayCount;
    private boolean isLunar = false;
    private boolean isLeapMonth = false;

    private final Calendar calendar;

    /**
     * monthNamesLocale, monthNames and monthLock form the locale-keyed cache filled by
     * MonthColumn.loadMonthNames; the volatile locale is written last, after the names are filled,
     * so the unlocked first check sees a finished array.
     */
    private volatile Locale monthNamesLocale;
    private String[] monthNames;
    private Object monthLock = new Object();

    /**
     * initViews overwrites this with 3. The month column keeps visibleCount/2 blank rows at each
     * end, so with 3 there is one blank row at each end.
     */
    private int visibleCount = 5;

    private int lunarColor;
    private int gregorianColor;
    private int unselectedColor;
    private int selectedNumberSize;
    private int normalNumberSize;
    private int selectedWordSize;
    private int normalWordSize;
    /**
     * The number of month items in the lunar window, set by MonthColumn.initDates; it excludes the
     * blank padding rows.
     */
    private int totalItems;

    /**
     * Taken from DateFormatSymbols for the default locale at construction, so a later locale
     * change does not update the AM/PM labels.
     */
    private final String amString;
    private final String pmString;

    public CustomTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTimePicker(Context context) {
        this(context, null);
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // calendar is shared: monthIndex reads its month, while MonthColumn.initDates and
        // setTimeMillis reset it, so it holds whatever the last of these set.
        calendar = Calendar.getInstance();
        try {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            is24Hour = DateFormat.is24HourFormat(context);
        } catch (Exception e) {
            // If reading the clock or the format setting throws, the fixed time 12:30 in 24-hour
            // form is used.
            hour = 12;
            minute = 30;
            is24Hour = true;
        }
        if (!is24Hour) {
            // 12-hour storage: 15:00 becomes hour 3 with isAm false; 0:00 stays hour 0, which
            // FieldColumn shows as 12 AM.
            if (hour >= HALF_DAY_HOURS) {
                hour -= HALF_DAY_HOURS;
                isAm = false;
            }
        }
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] amPmStrings = dfs.getAmPmStrings();
        // Indexed by Calendar.AM (0) and Calendar.PM (1), matching items 0 and 1 of the AM/PM
        // column.
        amString = amPmStrings[Calendar.AM];
        pmString = amPmStrings[Calendar.PM];

        normalWordSize = context.getResources().getDimensionPixelOffset(R.dimen.mc_picker_normal_word_size);
        selectedWordSize = context.getResources().getDimensionPixelOffset(R.dimen.mc_picker_selected_word_size);
        normalNumberSize = context.getResources().getDimensionPixelOffset(R.dimen.mc_picker_normal_number_size);
        // The selected number size is capped at 96 pixels, whatever the dimension resource gives.
        selectedNumberSize = Math.min(96,context.getResources().getDimensionPixelOffset(R.dimen.mc_picker_selected_number_size));

        // initViews reads hour, minute, isAm and is24Hour, so they must be settled before this
        // call.
        initViews();

        setBackgroundColor(0xFFFFFFFF);
    }

    private void initViews() {

        // Children are removed so that setTime can call initViews again after a 12/24-hour switch
        // without stacking a second copy of the layout.
        if (getChildCount() > 0)
            removeAllViews();
        getResources().getDisplayMetrics();
        // Forces three visible rows, whatever visibleCount held before; monthIndex and every
        // padding offset in MonthColumn derive from this value.
        visibleCount = 3;

        int layoutId = R.layout.mc_custom_picker_24hour;
        int selectItemHeight = getResources().getDimensionPixelOffset(R.dimen.mc_custom_time_picker_select_h);

        inflate(getContext(), layoutId, this);
        pickerHolder = (FrameLayout) findViewById(R.id.picker_holder);

        hourText = (TextView) findViewById(R.id.mc_scroll_hour_text);
        if (hourText != null)
            hourText.setText(R.string.mc_date_time_hour);

        minuteText = (TextView) findViewById(R.id.mc_scroll_min_text);
        if (minuteText != null)
            minuteText.setText(R.string.mc_date_time_min);

        hourView = (ScrollTextView) findViewById(R.id.mc_scroll_hour);
        // Hour items run 0..23 in 24-hour mode or 0..11 in 12-hour mode, starting on the stored
        // hour.
        hourView.setData(new FieldColumn(FieldColumn.TYPE_HOUR), -1, hour,
                is24Hour ? 24 : 12, visibleCount, 0,
                is24Hour ? 23 : 11, true);
        hourView.setSelectItemHeight(selectItemHeight);

        minuteView = (ScrollTextView) findViewById(R.id.mc_scroll_min);
        minuteView.setData(new FieldColumn(FieldColumn.TYPE_MINUTE), -1, minute, 60,
                visibleCount, 0, 59, true);
        minuteView.setSelectItemHeight(selectItemHeight);

        ampmView = (ScrollTextView) findViewById(R.id.mc_scroll_ampm);
        // The AM/PM column has two items: 0 for AM and 1 for PM.
        ampmView.setData(new FieldColumn(FieldColumn.TYPE_AMPM), -1, isAm ? 0 : 1, 2,
                    visibleCount, 0, 1, false);
        ampmView.setTextSizes(getContext().getResources().getDimension(R.dimen.mz_picker_selected_ampm_size),
                getContext().getResources().getDimension(R.dimen.mz_picker_unselected_ampm_size));
        ampmView.setSelectItemHeight(selectItemHeight);

        FrameLayout ampmLayout = (FrameLayout)findViewById(R.id.mc_column_ampm);

        // In 24-hour mode the AM/PM column is hidden but still built, so the code that sets its
        // item or colours keeps working.
        if (is24Hour) {
            ampmLayout.setVisibility(GONE);
        } else {
            ampmLayout.setVisibility(VISIBLE);
        }

        monthText = (TextView) findViewById(R.id.mc_scroll_month_text);
        if (monthText != null)
            monthText.setText(R.string.mc_date_time_month);

        dayText = (TextView) findViewById(R.id.mc_scroll_day_text);
        if (dayText != null)
            dayText.setText(R.string.mc_date_time_day);

        // The date always restarts at today here, so rerunning initViews after a format switch
        // drops any date chosen before.
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
        int daysInMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH);

        ScrollTextView dayScroll = (ScrollTextView) findViewById(R.id.mc_scroll_day);
        dayColumn = new DayColumn(dayScroll);
        // The day column spans the whole current month, but its lower clamp starts at today: with
        // today the 15th, minIndex is 14, and earlier days snap back when a scroll ends.
        dayColumn.configure(new FieldColumn(FieldColumn.TYPE_DAY),
                -1, day-1,
                daysInMonth,
                visibleCount, day-1,
                daysInMonth -1 , true);
        dayColumn.setItemHeight(selectItemHeight);

        ScrollTextView monthScroll = (ScrollTextView) findViewById(R.id.mc_scroll_month);
        monthColumn = new MonthColumn(monthScroll);
        // The month column has 12 items. Because month is the current month, monthIndex(month - 1)
        // gives the centre offset visibleCount/2, which is the first real item.
        monthColumn.configure(null, -1, monthIndex(month - 1), 12, visibleCount, 0, 11, false);
        monthColumn.setItemHeight(selectItemHeight);

        // Colours are only loaded here; onWindowFocusChanged or setColors applies them later.
        loadColors();
    }

    private void refreshColors() {
        // Picks the colour of the mode opposite to the current isLunar. Called before isLunar
        // changes, it therefore shows the colour of the mode being switched to.
        int selectedColor = isLunar ? gregorianColor : lunarColor;
        boolean isLunarColor = !isLunar;
        tintTab(selectedColor, isLunarColor,true);
        setColors(selectedColor, unselectedColor, selectedColor);
    }

    private void loadColors() {
        lunarColor = getResources().getColor(R.color.mc_custom_date_picker_selected_lunar_color);
        gregorianColor = getResources().getColor(R.color.mc_custom_date_picker_selected_gregorian_color);
        unselectedColor = getResources().getColor(R.color.mc_custom_date_picker_unselected_color);
    }

    private void tintTab(int selectedColor, boolean lunarSelected, boolean animate) {
        // Only reads the unselected tab colour; nothing is tinted here.
        getContext().getResources().getColor(R.color.mc_custom_date_picker_unselected_tab_color);
    }

    /**
     * hourOfDay is 0..23. In 12-hour mode the stored hour is compared before it is folded into the
     * half day. So setTime(15, ...) with stored hour 3 counts as a change, sets hour to 15, then
     * folds it to 3 with isAm false.
     */
    public void setTime(int hourOfDay, int minute, boolean is24Hour){
        boolean changed = false;
        if(is24Hour){
            if(this.hour != hourOfDay){
                this.hour = hourOfDay;
                changed = true;
            }
        } else {
            // isAm is reset first and is cleared only when the hour falls in the afternoon.
            isAm = true;
            if(this.hour != hourOfDay){
                this.hour = hourOfDay;
                changed = true;
            }
            if(this.hour >= HALF_DAY_HOURS){
                hour-=HALF_DAY_HOURS;
                isAm = false;
            }
        }

        boolean changedMinute = false;
        if(this.minute != minute){
            this.minute = minute;
            changedMinute = true;
        }

        // A format switch rebuilds every column through initViews, which also resets the date to
        // today. It runs after hour and minute are stored, so the rebuilt columns start on them.
        if(is24Hour != this.is24Hour){
            this.is24Hour = is24Hour;
            initViews();
        }

        // Columns are moved only for changed values. The AM/PM column is always synced because
        // isAm can change while the stored hour stays the same, for example 3 PM set to 3 AM.
        if(changed) {
            hourView.setCurrentItem(hour);
        }
        if(changedMinute) {
            minuteView.setCurrentItem(this.minute);
        }
        if(ampmView != null) {
            ampmView.setCurrentItem(isAm ? 0 : 1);
        }
    }

    /**
     * Maps a 0-based month to its item in the month column. It counts forward from the calendar's
     * current month, wraps over the year end and adds the leading padding. With visibleCount 3 and
     * current month 9, month 1 gives 1 + (12 - 9 + 1) = 5; months outside 0..11 give the centre.
     */
    private int monthIndex(int month) {
        int nCenter = visibleCount/2;
        if(month < 0 || month > 11){
            return nCenter;
        }
        int current = calendar.get(Calendar.MONTH);
        if(month >= current) {
            return nCenter+(month - current);
        }
        return nCenter + (12 - current + month);
    }

    /**
     * values must hold at least six slots: year, 1-based month and day (always Gregorian,
     * converted from lunar when needed), hour 0..23, minute, and 1 if the picker is in lunar mode.
     */
    public void getDate(int[] values) {
        if(this.isLunar) {
            int[] solar = LunarCalendar.lunarToSolar(year, month, day, isLeapMonth);
            values[0] = solar[0];
            values[1] = solar[1];
            values[2] = solar[2];
        } else {
            values[0] = year;
            values[1] = month;
            values[2] = day;
        }
        values[3] = getCurrentHour();
        values[4] = getCurrentMinute();
        values[5] = this.isLunar ? 1 : 0;
    }

    public long getTimeMillis() {
        int[] values = new int[6];
        getDate(values);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence values[1] - 1. Seconds are zeroed, but the
        // milliseconds keep the value they had when getInstance ran.
        calendar.set(values[0], values[1] - 1, values[2], values[3], values[4], 0);
        return calendar.getTimeInMillis();
    }

    @Override
    protected Parcelable onSaveInstanceState(){
        Parcelable superState = super.onSaveInstanceState();
        // The hour is saved in 0..23 form, so restoring can pass it to setTime under either
        // format.
        return new SavedState(superState, getCurrentHour(), minute, year, month, day, this.isLunar, isLeapMonth);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        // The time is restored under the current format, then the date without animation; the tab
        // tint follows the saved lunar flag.
        setTime(ss.hour,ss.minute,is24Hour);
        setDateState(ss.year, ss.month,ss.day,ss.lunarFlag==1, ss.leapFlag==1,false);
        tintTab(ss.lunarFlag == 1 ? lunarColor : gregorianColor,ss.lunarFlag == 1,false);
    }

    /**
     * In 12-hour mode, hour 5 with isAm false returns 17, and hour 0 with isAm false returns 12.
     */
    public int getCurrentHour(){
        if(is24Hour) {
            return hour;
        }
        if(isAm) {
            return hour;
        }
        return hour+HALF_DAY_HOURS;
    }

    public boolean is24Hour(){
        return is24Hour;
    }

    public Integer getCurrentMinute(){
        return minute;
    }

    public void setCurrentHour(Integer currentHour) {
        // Returns early for null or for an hour equal to the current 0..23 hour.
        if(currentHour == null || currentHour == getCurrentHour())
            return;
        setTime(currentHour,minute,is24Hour);
    }

    public void setCurrentMinute(Integer currentMinute) {
        setTime(getCurrentHour(),currentMinute,is24Hour);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Work happens only on gaining focus; that is when a system 12/24-hour change made
        // meanwhile is picked up. A change goes through setTime and so rebuilds the columns.
        if (!hasWindowFocus) {
            return;
        }
        boolean is24 = is24Hour;
        try {
            is24 = DateFormat.is24HourFormat(getContext());
        } catch (Exception e){
            e.printStackTrace();
        }
        if(is24 != is24Hour){
            setTime(getCurrentHour(),minute,is24);
        }
        int selectColor;
        // Lunar mode uses the word sizes and hides the day label; Gregorian mode uses the number
        // sizes with the label shown. The chosen colour then goes to every column and label.
        if (this.isLunar) {
            monthColumn.setTextSizes(selectedWordSize, normalWordSize);
            dayColumn.setTextSizes(selectedWordSize, normalWordSize);
            dayText.setAlpha(0.0f);
            selectColor = lunarColor;
            tintTab(selectColor, true, false);
        } else {
            monthColumn.setTextSizes(selectedNumberSize, normalNumberSize);
            dayColumn.setTextSizes(selectedNumberSize, normalNumberSize);
            dayText.setAlpha(1.0f);
            selectColor = gregorianColor;
        }
        monthColumn.setColors(selectColor, unselectedColor);
        dayColumn.setColors(selectColor, unselectedColor);
        hourView.setTextColors(selectColor, unselectedColor);
        minuteView.setTextColors(selectColor, unselectedColor);
        ampmView.setTextColors(selectColor, unselectedColor);
        monthText.setTextColor(selectColor);
        dayText.setTextColor(selectColor);
        hourText.setTextColor(selectColor);
        minuteText.setTextColor(selectColor);
    }

    /**
     * underlineColor goes to the four unit labels, separately from the column text colours.
     */
    public void setColors(int selectedColor, int unselectedColor, int underlineColor) {
        monthColumn.setColors(selectedColor, unselectedColor);
        dayColumn.setColors(selectedColor, unselectedColor);
        hourView.setTextColors(selectedColor, unselectedColor);
        minuteView.setTextColors(selectedColor, unselectedColor);
        if(ampmView != null) {
            ampmView.setTextColors(selectedColor, unselectedColor);
        }
        hourText.setTextColor(underlineColor);
        minuteText.setTextColor(underlineColor);
        monthText.setTextColor(underlineColor);
        dayText.setTextColor(underlineColor);
    }

    /**
     * month is 1-based in both modes. In lunar mode the leap copy's length is used only when month
     * is that year's leap month and the isLeapMonth field, not a parameter, is set.
     */
    private int getDaysInMonth(int year, int month, boolean isLunar) {
        int daysInMonth = 0;
        if(isLunar) {
            int leapMonth = LunarCalendar.getLeapMonth(year);
            if(leapMonth != 0 && leapMonth == month && isLeapMonth) {
                daysInMonth = LunarCalendar.getLunarMonthDays(year, month, true);
            } else {
                daysInMonth = LunarCalendar.getLunarMonthDays(year, month, false);
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            // The day is set to 1 before the year and month, so the lenient Calendar does not roll
            // over; on the 31st, setting February would otherwise land in March.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month-1);
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return daysInMonth;
    }

    /**
     * Reads the date shown in the current mode and converts it to the other calendar before
     * setDate switches modes. yearAndLeap[0] receives the year and yearAndLeap[1] the leap flag from
     * resolveMonth.
     */
    public void setLunar(boolean isLunar) {
        refreshColors();
        int solarOrLunarDate[] = new int[4];
        int yearAndLeap[] = new int[2];
        solarOrLunarDate[0] = year;
        // The selection is read in the current mode. The year comes from the year field, and only
        // the leap flag is taken from yearAndLeap.
        solarOrLunarDate[1] = monthColumn.resolveMonth(yearAndLeap);
        solarOrLunarDate[2] = dayColumn.getSelectedIndex() + 1;
        solarOrLunarDate[3] = 0;
        int []newDate=null;
        if (isLunar) {
            newDate = LunarCalendar.solarToLunar(solarOrLunarDate[0], solarOrLunarDate[1], solarOrLunarDate[2]);
        } else {
            newDate = LunarCalendar.lunarToSolar(solarOrLunarDate[0],solarOrLunarDate[1],solarOrLunarDate[2], yearAndLeap[1]==1);
        }
        // newDate[3] is used as the leap flag only when converting to lunar; a Gregorian target
        // never gets a leap flag.
        setDate(newDate[0], newDate[1], newDate[2], isLunar, isLunar && newDate[3] == 1);
    }

    public void setDateState(int year, int month, int day, boolean isLunar, boolean isLeapMonth, boolean animate) {
        this.isLunar = isLunar;
        this.year = year;
        this.month = month;
        this.day = day;
        this.isLeapMonth = isLeapMonth;
        // The day column takes the new month's length before the date is scrolled to, so a day
        // past the old length is not wrapped round; resizing can move the day, hence day below.
        if (lastDayCount != getDaysInMonth(this.year, this.month, isLunar)) {
            lastDayCount = getDaysInMonth(this.year, this.month, isLunar);
            dayColumn.setDayCount(getDaysInMonth(this.year, this.month, isLunar));
        }
        // MonthColumn.setDate scrolls the month column. Through updateDay it also clamps day into
        // the window and the month's length, and writes the result back to the day field.
        monthColumn.setDate(this.year, this.month, day, isLeapMonth);
        // this.day is the value clamped by updateDay, not the argument.
        dayColumn.scrollTo(this.day-1, animate);
        if(this.isLunar) {
            monthColumn.setTextSizes(selectedWordSize, normalWordSize);
            dayColumn.setTextSizes(selectedWordSize, normalWordSize);
            dayText.setAlpha(0.0f);
        } else {
            monthColumn.setTextSizes(selectedNumberSize, normalNumberSize);
            dayColumn.setTextSizes(selectedNumberSize, normalNumberSize);
            dayText.setAlpha(1.0f);
        }
    }

    public void setDate(int year, int month, int day, boolean isLunar, boolean isLeapMonth) {
        setDateState(year, month, day, isLunar, isLeapMonth, true);
    }

    public void setTimeMillis(long timeMillis, boolean animate) {
        // Resets the shared calendar. The date is always applied in Gregorian mode with no leap
        // flag.
        calendar.setTimeInMillis(timeMillis);
        setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour);
        setDateState(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH),false,false, animate);
    }

    /**
     * Parcelable state holding the time in 0..23 form and the date with its lunar and leap flags.
     */
    private static class SavedState extends BaseSavedState {

        private final int hour;
        private final int minute;
        private final int year;
        private final int month;
        private final int day;
        private final int lunarFlag;
        private final int leapFlag;

        /**
         *  Constructor called from {@link CustomTimePicker#onSaveInstanceState()}
         */
        private SavedState(Parcelable superState, int hour, int minute, int year, int month,
                           int day, boolean isLunar, boolean isLeapMonth) {
            super(superState);
            this.hour = hour;
            this.minute = minute;
            this.year = year;
            this.month = month;
            this.day = day;
            // The booleans are stored as 0/1 ints for the parcel.
            this.lunarFlag = isLunar ? 1 : 0;
            this.leapFlag = isLeapMonth ? 1: 0;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            // The fields are read in the same order writeToParcel writes them; changing one order
            // without the other shifts every restored value.
            hour = in.readInt();
            minute = in.readInt();
            year = in.readInt();
            month = in.readInt();
            day = in.readInt();
            lunarFlag = in.readInt();
            leapFlag = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(hour);
            dest.writeInt(minute);
            dest.writeInt(year);
            dest.writeInt(month);
            dest.writeInt(day);
            dest.writeInt(lunarFlag);
            dest.writeInt(leapFlag);
        }

        /**
         * A raw Creator whose two methods delegate to the typed helpers below.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel in) {
                return readState(in);
            }

            @Override
            public Object[] newArray(int size) {
                return newStateArray(size);
            }

            public SavedState readState(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newStateArray(int size) {
                return new SavedState[size];
            }
        };

    }

    /**
     * Wraps the day ScrollTextView and keeps an allowed index range, minIndex..maxIndex, which can
     * be narrower than the items shown in the window's first and last months. The range is
     * enforced only when a scroll finishes.
     */
    private class DayColumn implements ScrollTextView.OnScrollListener {

        private ScrollTextView scrollView;

        private int maxIndex;
        private int minIndex;

        public DayColumn(ScrollTextView scrollView){
            this.scrollView = scrollView;
        }

        public void setItemHeight(int height){
            scrollView.setSelectItemHeight(height);
        }

        /**
         * The clamp bounds come from minIndex and maxIndex. The view itself gets the
         * full 0..nSize-1 range.
         */
        public void configure(FieldColumn field, int nHeight,
                              int index, int nSize, int nVisibleCount,
                              int minIndex, int maxIndex, boolean isLastSelected) {

            setMaxIndex(maxIndex);
            setMinIndex(minIndex);
            scrollView.setData(field, nHeight, index,
                    nSize, nVisibleCount, 0, nSize-1, isLastSelected);
            scrollView.setOnScrollListener(this);

        }

        public int getSelectedIndex() {
            return scrollView.getCurrentItem();
        }


        public void scrollTo(int index,boolean need2scroll){
            scrollView.scrollToItem(index,need2scroll);
        }

        public void setDayCount(int dayCount) {
            scrollView.setItemCount(dayCount);
        }

        public void setColors(int selectedColor, int unselectedColor) {
            scrollView.setTextColors(selectedColor, unselectedColor);
        }

        public void setTextSizes(int selectedSize, int normalSize) {
            scrollView.setTextSizes(selectedSize,normalSize);
        }

        public int getMaxIndex() {
            return maxIndex;
        }

        public int getMinIndex() {
            return minIndex;
        }

        public void setMaxIndex(int maxIndex) {
            this.maxIndex = maxIndex;
        }

        public void setMinIndex(int minIndex) {
            this.minIndex = minIndex;
        }

        @Override
        public void onScrollStarted(ScrollTextView view) {

        }

        @Override
        public void onScrollFinished(ScrollTextView view) {
            // Keep the selected day inside the allowed range of this column.
            int selectedIndex = scrollView.getCurrentItem();
            selectedIndex = Math.min(selectedIndex, getMaxIndex());
            selectedIndex = Math.max(selectedIndex, getMinIndex());
            // Always scrolls with animation, even when the index was already inside the range.
            scrollView.scrollToItem(selectedIndex,true);
        }
    }

    /**
     * Adapter for the month ScrollTextView. Its items are visibleCount/2 blank rows, then the
     * window's months in order, then as many blank rows again. Gregorian mode always has 12
     * months. Lunar mode has totalItems months, split into firstYearMonths of the start lunar year
     * and lastYearMonths of the end lunar year, with a leap month counted as its own item.
     */
    private class MonthColumn implements ScrollTextView.DataAdapter {

        private ScrollTextView scrollView;

        /**
         * firstYearMonths and lastYearMonths count the lunar items in each year, including any
         * leap item. leapMonthFirstYear and leapMonthLastYear hold each year's leap month number,
         * or 0 when there is none.
         */
        private int firstYearMonths;
        private int lastYearMonths;
        private int leapMonthFirstYear;
        private int leapMonthLastYear;
        private int endIndex;
        private int padding;
        /**
         * Each date array holds year, 1-based month, day and a leap flag. startDate is today, and
         * endDate is the last day of the month before today's month one year on.
         */
        private int[] startDate = new int[4];
        private int[] endDate= new int[4];
        private int[] startLunarDate = new int[4];
        private int[] endLunarDate = new int[4];
        /**
         * Filled once at construction; getItemText reads this copy, so the Gregorian labels keep
         * the locale of that moment.
         */
        private String[] monthNames;

        public MonthColumn(ScrollTextView scrollView){
            this.scrollView = scrollView;
            monthNames = loadMonthNames();
            initDates();
        }
        public void setItemHeight(int height) {
            scrollView.setSelectItemHeight(height);
        }

        /**
         * Maps the selected item back to a 1-based month. yearAndLeap receives the year in slot 0,
         * and in slot 1 it gets 1 for a leap month or 0 otherwise. In lunar mode the list may hold
         * one extra leap item, so the months after it shift down by one. With leapMonthLastYear 1
         * and firstYearMonths 4, index 5 gives displayMonth 2, which is flagged leap and then
         * lowered to 1.
         */
        public int resolveMonth(int []yearAndLeap){
            int month = getSelectedIndex();
            int displayMonth = 0;
            if(CustomTimePicker.this.isLunar) {
                // Items from firstYearMonths on belong to the end lunar year.
                if(month >= firstYearMonths) {
                    displayMonth = month-(firstYearMonths-1);
                    if(yearAndLeap != null)
                        yearAndLeap[0] = endLunarDate[0];
                    if(leapMonthLastYear != 0 && displayMonth == leapMonthLastYear+1 && yearAndLeap != null) {
                        yearAndLeap[1] = 1;
                    }else {
                        yearAndLeap[1] = 0;
                    }

                    if(leapMonthLastYear !=0 && displayMonth > leapMonthLastYear ) {
                        displayMonth -= 1;
                    }
                } else {
                    // Start-year items count from the start lunar month. With start month 3 and
                    // leap month 4, items 0, 1, 2 and 3 are months 3, 4, leap 4 and 5.
                    displayMonth = month + startLunarDate[1];
                    if(yearAndLeap != null)
                        yearAndLeap[0] = startLunarDate[0];

                    if(leapMonthFirstYear != 0) {
                        if(startLunarDate[3] == 1 && displayMonth == leapMonthFirstYear) {
                            yearAndLeap[1] = 1;
                        } else {
                            if(startLunarDate[1] <= leapMonthFirstYear && startLunarDate[3] != 1 && displayMonth > leapMonthFirstYear) {
                                displayMonth -= 1;
                                yearAndLeap[1] = displayMonth == leapMonthFirstYear ? 1 : 0;
                            } else {
                                yearAndLeap[1] = 0;
                            }
                        }
                    } else {
                        yearAndLeap[1] = 0;
                    }
                }
            } else {
                // Gregorian example: with start month 5, the start year has 12 - 5 = 7 later
                // items, so index 7 is December and index 8 is January of the end year.
                if(month > 12 - startDate[1]) {
                    displayMonth = month-(12 - startDate[1]);
                    if(yearAndLeap != null) {
                        yearAndLeap[0] = endDate[0];
                        yearAndLeap[1] = 0;
                    }
                } else {
                    displayMonth = month+startDate[1];
                    if(yearAndLeap != null)
                    {
                        yearAndLeap[0] = startDate[0];
                        yearAndLeap[1] = 0;
                    }
                }
            }
            return displayMonth;
        }

        /**
         * The column registers itself as the adapter. With visibleCount 3, viewSize is 2, so 12
         * months become 14 items and endIndex is 11 + 2 + 1 = 14.
         */
        public void configure(ScrollTextView.DataAdapter listener,float nHeight,
                              int nCurIndex, int nSize, int nVisibleCount,
                              int minIndex, int maxIndex, boolean isLastSelected) {
            padding = minIndex;
            int viewSize = (nVisibleCount/2)*2;
            endIndex = maxIndex+viewSize+1;

            scrollView.setData(this, nHeight,
                    nCurIndex, nSize+viewSize, nVisibleCount,
                    padding, endIndex, isLastSelected);

        }

        /**
         * index is the month count and month the 0-based position in the window; both are shifted
         * by the padding. With visibleCount 3, scrollTo(12, 3) sets 14 items with item 4 current.
         */
        public void scrollTo(int index, int month) {
            scrollView.setCountAndCurrentItem(index+visibleCount/2*2,month+visibleCount/2);
        }


        public void setTextSizes(int selectedSize, int normalSize) {
            scrollView.setTextSizes(selectedSize,normalSize);
        }

        public void setColors(int selectedColor, int unselectedColor) {
            scrollView.setTextColors(selectedColor, unselectedColor);
        }

        /**
         * Maps a date to its item. A date in neither the window's start year nor its end year
         * leaves the month column where it is, but still passes through updateDay.
         */
        public void setDate(int year, int month, int day, boolean bLeapMonth) {
            if(month < 0)
                return;
            CustomTimePicker.this.isLeapMonth = bLeapMonth;
            if(CustomTimePicker.this.isLunar) {

                // A leap month inside the window in the start year takes its own item, so the
                // months after it, and the leap copy itself, move one item later.
                if(year == startLunarDate[0]) {
                    if(leapMonthFirstYear!=0
                            && startLunarDate[1] <= leapMonthFirstYear && startLunarDate[3] != 1 &&
                            (month > leapMonthFirstYear || (leapMonthFirstYear==month&&bLeapMonth))) {
                        month += 1;
                    }
                    scrollTo(totalItems,month-startLunarDate[1]);
                } else if(year == endLunarDate[0]) {
                    if(leapMonthLastYear!=0
                            && (month > leapMonthLastYear || (leapMonthLastYear==month&&bLeapMonth)))
                        month += 1;
                    // End-year items follow the firstYearMonths items of the start year.
                    scrollTo(totalItems,month+firstYearMonths-1);
                }
            } else if(month <= 12) {
                if(year == startDate[0] && month >= startDate[1]) {
                    // With start 2024-05 and end 2025-04, May 2024 gives position 0, and February
                    // 2025 gives 11 - (4 - 2) = 9.
                    scrollTo(12, Math.min(11,month-startDate[1]));
                } else if(year == endDate[0] && month <= endDate[1]) {
                    scrollTo(12,11-(endDate[1]-month));
                }
            }

            updateDay(day);
        }

        /**
         * Sets the day clamp range from the window. In the start month the lower bound is the
         * start day, in the end month the upper bound is the end day, and other months allow the
         * whole month. The day is then clamped to the month's length and to that range, stored and
         * scrolled to; in a window starting 2024-05-15 with May 2024 selected, day 3 becomes 15.
         */
        public void updateDay(int day) {
            int daysInMonth = getDaysInMonth(CustomTimePicker.this.year, CustomTimePicker.this.month, CustomTimePicker.this.isLunar);
            if(isLunar) {
                if(CustomTimePicker.this.year == startLunarDate[0] && CustomTimePicker.this.month == startLunarDate[1]
                        && CustomTimePicker.this.isLeapMonth == (startLunarDate[3] == 1)) {
                    dayColumn.setMinIndex(startLunarDate[2]-1);
                } else {
                    dayColumn.setMinIndex(0);
                }

                if(CustomTimePicker.this.year == endLunarDate[0] && CustomTimePicker.this.month == endLunarDate[1]
                        && CustomTimePicker.this.isLeapMonth == (endLunarDate[3] == 1)) {
                    dayColumn.setMaxIndex(endLunarDate[2]-1);
                } else {
                    dayColumn.setMaxIndex(daysInMonth - 1);
                }
            } else {
                if(CustomTimePicker.this.year == startDate[0] && CustomTimePicker.this.month == startDate[1]) {
                    dayColumn.setMinIndex(startDate[2]-1);
                } else {
                    dayColumn.setMinIndex(0);
                }

                if(CustomTimePicker.this.year == endDate[0] && CustomTimePicker.this.month == endDate[1]) {
                    dayColumn.setMaxIndex(endDate[2]-1);
                } else {
                    dayColumn.setMaxIndex(daysInMonth - 1);
                }
            }

            CustomTimePicker.this.day = day;
            CustomTimePicker.this.day = Math.min(CustomTimePicker.this.day, daysInMonth);
            CustomTimePicker.this.day = Math.min(CustomTimePicker.this.day, dayColumn.getMaxIndex()+1);
            CustomTimePicker.this.day = Math.max(CustomTimePicker.this.day, dayColumn.getMinIndex()+1);
            dayColumn.scrollTo(CustomTimePicker.this.day-1,true);

        }

        /**
         * Subtracts the leading padding, so the first real month is 0.
         */
        public int getSelectedIndex() {
            return scrollView.getCurrentItem()-visibleCount/2;
        }

        private void initDates(){
            // Resets the shared calendar to now. Today 2024-05-15 gives endDate 2025-04-30; a day
            // in January gives an end of 31 December of the same year.
            calendar.setTimeInMillis(System.currentTimeMillis());
            startDate[0] = calendar.get(Calendar.YEAR);
            startDate[1] = calendar.get(Calendar.MONTH)+1;
            startDate[2] = calendar.get(Calendar.DAY_OF_MONTH);
            startDate[3] = 0;
            endDate[0] = startDate[1] == 1 ? startDate[0]:startDate[0]+1;
            endDate[1] = startDate[1]-1<=0 ? 12 : startDate[1]-1;
            endDate[2] = getDaysInMonth(endDate[0],endDate[1],false);
            endDate[3] = 0;

            startLunarDate = LunarCalendar.solarToLunar(startDate[0], startDate[1], startDate[2]);
            endLunarDate = LunarCalendar.solarToLunar(endDate[0], endDate[1], endDate[2]);
            if(startLunarDate[0] == endLunarDate[0]) {
                firstYearMonths = endLunarDate[1]-startLunarDate[1]+1;
                // A leap month between the start and the end adds its item, as in the first year
                // below.
                leapMonthFirstYear = LunarCalendar.getLeapMonth(startLunarDate[0]);
                if(leapMonthFirstYear != 0 && (startLunarDate[1] < leapMonthFirstYear
                        || (leapMonthFirstYear == startLunarDate[1] && startLunarDate[3] !=1))
                        && (endLunarDate[1] > leapMonthFirstYear || (endLunarDate[1] == leapMonthFirstYear && endLunarDate[3] == 1))) {
                    firstYearMonths += 1;
                }
                lastYearMonths = 0;
                totalItems = firstYearMonths+ lastYearMonths;
            } else {
                // Start-year items run from the start month to 12, plus a leap item when the leap
                // month is still ahead of the start or the start is its ordinary copy.
                firstYearMonths = 12-startLunarDate[1]+1;
                leapMonthFirstYear = LunarCalendar.getLeapMonth(startLunarDate[0]);
                if(leapMonthFirstYear != 0 && (startLunarDate[1] < leapMonthFirstYear
                        || (leapMonthFirstYear == startLunarDate[1] && startLunarDate[3] !=1))) {
                    firstYearMonths += 1;
                }

                // End-year items run from month 1 to the end month, plus a leap item when the leap
                // month lies at or before the end. Start month 10 with no leap gives 3 items; end
                // month 9 in a year with leap month 6 gives 10, for 13 in total.
                lastYearMonths = endLunarDate[1];
                leapMonthLastYear = LunarCalendar.getLeapMonth(endLunarDate[0]);
                if(leapMonthLastYear != 0) {
                    if(endLunarDate[1] > leapMonthLastYear || (endLunarDate[1] == leapMonthLastYear && endLunarDate[3] == 1)) {
                        lastYearMonths +=1;
                    }
                }
                totalItems = firstYearMonths + lastYearMonths;
            }
        }

        /**
         * Padding rows return an empty string. Lunar items become a zero-based slot of a year of
         * up to 13 slots for getLunarMonthName. Gregorian items wrap from the start month: with
         * start month 5, the ninth real item gives (4 + 8) % 12 = 0, January.
         */
        @Override
        public String getItemText(int currentIndex) {
            String month = null;
            if(CustomTimePicker.this.isLunar) {
                int index = currentIndex-visibleCount/2;
                if(index < 0 || index > (totalItems-1))
                    return "";
                // End-year items count their slot from month 1 of that year, with the leap item
                // included.
                if(index >= firstYearMonths) {
                    index -= firstYearMonths;
                    month = getLunarMonthName(index,endLunarDate[0]);
                } else {
                    // Turns the item into a zero-based slot of the start year for
                    // getLunarMonthName. When the window starts in the leap month or after it, the
                    // leap slot lies before the start and one extra slot is skipped.
                    index += (startLunarDate[1]-1);
                    if(leapMonthFirstYear != 0 && (startLunarDate[1] > leapMonthFirstYear
                            || startLunarDate[3] == 1))
                        index += 1;
                    month = getLunarMonthName(index,startLunarDate[0]);
                }
            } else {
                if(currentIndex < visibleCount/2 || currentIndex > visibleCount/2+11)
                    return "";
                final int minMonth = startDate[1] -1;
                int index = (minMonth + (currentIndex-visibleCount/2)) % 12;
                month = monthNames[index];
            }
            return month;
        }

        /**
         * daysInMonth is measured before year, month and leap flag change. The comparison below can
         * then tell whether the new month has a different length, and only in that case is the day
         * column resized.
         */
        @Override
        public void onItemChanged(View view, int itemID, int index) {
            int daysInMonth = getDaysInMonth(CustomTimePicker.this.year, CustomTimePicker.this.month, CustomTimePicker.this.isLunar);
            index -= visibleCount/2;
            if(CustomTimePicker.this.isLunar) {
                if(index >= firstYearMonths) {
                    CustomTimePicker.this.year = endLunarDate[0];
                } else {
                    CustomTimePicker.this.year = startLunarDate[0];
                }
            } else {
                // The same split as resolveMonth: the year is chosen first, then the 1-based month
                // with any leap item taken out.
                if(index > 12 - startDate[1])
                {
                    CustomTimePicker.this.year = endDate[0];
                }
                else
                {
                    CustomTimePicker.this.year = startDate[0];
                }
            }
            int nMonth = 0;
            if(CustomTimePicker.this.isLunar) {
                if(index >= firstYearMonths) {
                    nMonth = index-(firstYearMonths-1);
                    if(leapMonthLastYear != 0 && nMonth > leapMonthLastYear) {
                        nMonth -= 1;
                    }
                } else {
                    nMonth = index+(startLunarDate[1]);
                    if(leapMonthFirstYear != 0 && (startLunarDate[1] <= leapMonthFirstYear && startLunarDate[3] != 1 && nMonth > leapMonthFirstYear))
                        nMonth -= 1;
                }
            } else {
                if(index > 12 - startDate[1]) {
                    nMonth = index-(12 - startDate[1]);
                } else {
                    nMonth = index+startDate[1];
                }
            }
            CustomTimePicker.this.month = nMonth;
            int[] yearAndLeap = new int[2];
            // Only the leap flag is taken from resolveMonth; the month already comes from nMonth.
            resolveMonth(yearAndLeap);
            CustomTimePicker.this.isLeapMonth = yearAndLeap[1] == 1;
            if(daysInMonth != getDaysInMonth(CustomTimePicker.this.year, CustomTimePicker.this.month, CustomTimePicker.this.isLunar)) {
                if (dayColumn != null) {
                    daysInMonth = getDaysInMonth(CustomTimePicker.this.year, CustomTimePicker.this.month, CustomTimePicker.this.isLunar);
                    dayColumn.setDayCount(daysInMonth);
                }
            }
            // Clamps the current day again, to the new month's length and to the window bounds.
            updateDay(dayColumn.getSelectedIndex()+1);
        }

        /**
         * Returns month names for the default locale, or the cached array
         * if the locale has not changed.
         */
        private String[] loadMonthNames() {
            Locale locale = Locale.getDefault();
            if (locale.equals(monthNamesLocale) && CustomTimePicker.this.monthNames != null) {
                return CustomTimePicker.this.monthNames;
            }

            synchronized (monthLock) {
                // Check cache again in case we lost a race to update it.
                if (locale.equals(monthNamesLocale)) {
                    return CustomTimePicker.this.monthNames;
                }

                // Update cached locale and names.
                CustomTimePicker.this.monthNames = new String[12];
                for (int i = 0; i < 12; i++) {
                    // Calendar.JANUARY + i runs through January to December for i from 0 to 11.
                    CustomTimePicker.this.monthNames[i] = DateUtils.getMonthString(Calendar.JANUARY + i, DateUtils.LENGTH_MEDIUM);
                }
                // Month names that start with a digit are replaced by plain month numbers.
                if (CustomTimePicker.this.monthNames[0].startsWith("1")) {
                    for (int i = 0; i < CustomTimePicker.this.monthNames.length; i++) {
                        CustomTimePicker.this.monthNames[i] = String.valueOf(i+1);
                    }
                }
                monthNamesLocale = locale;
            }

            return CustomTimePicker.this.monthNames;
        }

        /**
         * index is a zero-based slot in a year of 12 months, or 13 when the year has a leap month.
         * With leap month 4, slots 0 to 3 are months 1 to 4, slot 4 is leap month 4 (the prefix
         * plus the fourth name), and later slots take the name at slot - 1. Slots past the year's
         * count return null.
         */
        private String getLunarMonthName(int index, int year){
            int slot =index%13;
            int leapMonth = LunarCalendar.getLeapMonth(year);
            if(leapMonth == 0) {
                if(slot >= 12)
                    return null;
            } else if(slot >= 13) {
                return null;
            }
            String[] lunarMonth = getResources().getStringArray(R.array.mc_custom_time_picker_lunar_month);
            String leapPrefix = getResources().getString(R.string.mc_time_picker_leap);
            if(leapMonth != 0 && slot > leapMonth -1) {
                if(slot == leapMonth) {
                    return leapPrefix+lunarMonth[slot-1];
                } else {
                    return lunarMonth[slot-1];
                }
            } else {
                return lunarMonth[slot];
            }
        }
    }

    /**
     * One adapter per simple column. type selects which picker field onItemChanged writes and how
     * getItemText formats an index. TYPE_DAY reuses Calendar.DATE, whose value differs from 1, 2
     * and 3.
     */
    private class FieldColumn implements ScrollTextView.DataAdapter {
        static final int TYPE_HOUR = 1;
        static final int TYPE_MINUTE = 2;
        static final int TYPE_AMPM = 3;
        static final int TYPE_DAY = Calendar.DATE;

        int type = 0;

        FieldColumn(int type) {
            this.type = type;
        }

        @Override
        public void onItemChanged(View scrollView, int itemID, int index) {
            switch(type) {
                case TYPE_HOUR:
                    // hour receives the raw index, 0..23 or 0..11 by format, which matches how the
                    // hour is stored.
                    hour = index;
                    break;
                case TYPE_MINUTE:
                    minute = index;
                    break;
                case TYPE_AMPM:
                    isAm = index == 0;
                    break;
                case FieldColumn.TYPE_DAY:
                    // Day items are 0-based; the day field is 1-based.
                    day = index + 1;
                    break;
                default:
                    break;
            }

        }

        @Override
        public String getItemText(int index) {
            String currentString = null;

            switch(type) {
                case TYPE_HOUR:
                    // In 12-hour mode index 0 is shown as 12.
                    currentString = is24Hour()?String.valueOf(index):String.valueOf(index==0?12:index);
                    break;
                case TYPE_MINUTE:
                    currentString = String.valueOf(index);
                    break;
                case TYPE_AMPM:
                    if(index == 0)
                        currentString = amString;
                    else if(index == 1)
                        currentString = pmString;
                    break;
                case FieldColumn.TYPE_DAY:
                    // Lunar day names come from a string array indexed by the 0-based item.
                    if(isLunar)
                        currentString = getLunarDayName(index);
                    else
                        currentString = String.valueOf(index+1);
                    break;
                default:
                    break;
            }
            return currentString;
        }
    }

    private String getLunarDayName(int day) {
        String[] strArray = getResources().getStringArray(R.array.mc_custom_time_picker_lunar_day);
        // Returns null when the index lies past the end of the array.
        if(day > strArray.length-1)
            return null;
        return strArray[day];
    }

    private boolean isNonChineseLocale() {
        // True unless the country of the configuration locale is CN, TW or HK.
        if(!getResources().getConfiguration().locale.getCountry().equals("CN")
                && !getResources().getConfiguration().locale.getCountry().equals("TW")
                && !getResources().getConfiguration().locale.getCountry().equals("HK")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads dimensions that may differ under the new configuration, then pushes the item
        // heights to the month, day, hour and minute columns.
        int padding = getResources().getDimensionPixelSize(R.dimen.mc_custom_time_picker_padding);
        int selectItemHeight = getResources().getDimensionPixelSize(R.dimen.mc_custom_time_picker_select_h);
        int pickerHeight = getResources().getDimensionPixelSize(R.dimen.mc_custom_time_picker_picker_height);
        monthColumn.setItemHeight(selectItemHeight);
        dayColumn.setItemHeight(selectItemHeight);
        hourView.setSelectItemHeight(selectItemHeight);
        minuteView.setSelectItemHeight(selectItemHeight);
        // The cast requires pickerHolder's parent to supply LinearLayout.LayoutParams; any other
        // type throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)pickerHolder.getLayoutParams();
        params.leftMargin=padding;
        params.rightMargin=padding;
        params.height = pickerHeight;
        pickerHolder.setLayoutParams(params);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reports this class name to accessibility services instead of FrameLayout's.
        info.setClassName(CustomTimePicker.class.getName());
    }
}
