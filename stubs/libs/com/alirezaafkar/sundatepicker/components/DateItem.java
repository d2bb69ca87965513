package com.alirezaafkar.sundatepicker.components;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Stand-in for SunDatePicker's DateItem (com.alirezaafkar:sundatepicker, not served here):
 * a Persian (Solar Hijri) date, today's unless set otherwise.
 */
public class DateItem {

    private int year;
    private int month;
    private int day;

    public DateItem() {
        setCalendar(new GregorianCalendar());
    }

    /**
     * Takes the date of the given calendar's day.
     */
    public void setCalendar(Calendar calendar) {
        int[] jalali = JalaliCalendar.toJalali(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        setDate(jalali[0], jalali[1], jalali[2]);
    }

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The same day as a Gregorian calendar, at midnight.
     */
    public Calendar getCalendar() {
        int[] gregorian = JalaliCalendar.toGregorian(year, month, day);
        return new GregorianCalendar(gregorian[0], gregorian[1] - 1, gregorian[2]);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
