package com.alirezaafkar.sundatepicker.interfaces;

import androidx.annotation.Nullable;

import java.util.Calendar;

/**
 * Stand-in for SunDatePicker's DateSetListener (com.alirezaafkar:sundatepicker, not served here).
 * Gets the id given to DatePicker.Builder.id(), the chosen day as a Gregorian Calendar, and the
 * chosen Persian (Solar Hijri) day, month (1-12) and year.
 */
public interface DateSetListener {

    void onDateSet(int id, @Nullable Calendar calendar, int day, int month, int year);
}
