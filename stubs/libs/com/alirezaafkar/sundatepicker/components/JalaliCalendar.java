package com.alirezaafkar.sundatepicker.components;

/**
 * Part of the SunDatePicker stand-in (com.alirezaafkar:sundatepicker, not served here):
 * Gregorian <-> Persian (Solar Hijri, Jalali) date arithmetic with the 33-year leap cycle.
 * Months are 1-12 in both calendars.
 */
public final class JalaliCalendar {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH =
            {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private JalaliCalendar() {
    }

    /**
     * Returns {year, month, day} in the Persian calendar.
     */
    public static int[] toJalali(int gy, int gm, int gd) {
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }

    /**
     * Returns {year, month, day} in the Gregorian calendar.
     */
    public static int[] toGregorian(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = (int) days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthLengths = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gd > monthLengths[gm]) {
            gd -= monthLengths[gm];
            gm++;
        }
        return new int[]{(int) gy, gm + 1, gd};
    }

    /**
     * Days in the given Persian month: 31 for the first six, 30 for the next five, and 29 or 30
     * (leap year) for Esfand.
     */
    public static int monthLength(int jy, int jm) {
        if (jm <= 6) {
            return 31;
        }
        if (jm <= 11) {
            return 30;
        }
        // Esfand 30 exists only in a leap year; otherwise it is the next year's first day.
        int[] gregorian = toGregorian(jy, 12, 30);
        return toJalali(gregorian[0], gregorian[1], gregorian[2])[1] == 12 ? 30 : 29;
    }
}
