/*
 * Builder copies the view id and bounds into the picker at build time and turns the Gregorian min
 * and max into Solar Hijri DateItems there, so both must be set before build. onCreateDialog makes
 * three NumberPickers and reruns updateBounds on every year or month change. OK stores the picked
 * values in date and reports them with the view id.
 */
package com.alirezaafkar.sundatepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alirezaafkar.sundatepicker.components.DateItem;
import com.alirezaafkar.sundatepicker.components.JalaliCalendar;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;

import java.util.Calendar;

/**
 * Stand-in for SunDatePicker's DatePicker (com.alirezaafkar:sundatepicker, not served here):
 * a dialog with day, month and year pickers in the Persian (Solar Hijri) calendar, starting at
 * today and bounded by the min and max dates. OK passes the chosen date to the listener.
 */
public class DatePicker extends DialogFragment {

    private final DateItem date = new DateItem();
    private final DateItem minDate = new DateItem();
    private final DateItem maxDate = new DateItem();
    private int viewId;
    private DateSetListener listener;

    private NumberPicker dayPicker;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public static class Builder {

        private int viewId;
        private Calendar minDate;
        private Calendar maxDate;

        public Builder() {
        }

        public Builder id(int viewId) {
            this.viewId = viewId;
            return this;
        }

        public Builder minDate(Calendar minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder maxDate(Calendar maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public DatePicker build(DateSetListener listener) {
            DatePicker picker = new DatePicker();
            picker.viewId = viewId;
            picker.listener = listener;
            picker.minDate.setCalendar(minDate);
            picker.maxDate.setCalendar(maxDate);
            return picker;
        }
    }

    public int getDay() {
        return date.getDay();
    }

    public int getMonth() {
        return date.getMonth();
    }

    public int getYear() {
        return date.getYear();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dayPicker = new NumberPicker(requireContext());
        monthPicker = new NumberPicker(requireContext());
        yearPicker = new NumberPicker(requireContext());

        yearPicker.setMinValue(minDate.getYear());
        yearPicker.setMaxValue(maxDate.getYear());
        yearPicker.setValue(date.getYear());
        updateBounds();
        monthPicker.setValue(date.getMonth());
        updateBounds();
        dayPicker.setValue(date.getDay());

        NumberPicker.OnValueChangeListener boundsUpdater = (picker, oldValue, newValue) -> updateBounds();
        yearPicker.setOnValueChangedListener(boundsUpdater);
        monthPicker.setOnValueChangedListener(boundsUpdater);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(dayPicker, params);
        layout.addView(monthPicker, params);
        layout.addView(yearPicker, params);

        return new AlertDialog.Builder(requireContext())
                .setTitle("انتخاب تاریخ")
                .setView(layout)
                .setPositiveButton("تایید", (dialog, which) -> onOk())
                .setNegativeButton("انصراف", null)
                .create();
    }

    /**
     * Limits the month and day pickers to the min and max dates and to the month's length; a
     * NumberPicker moves its value inside new bounds by itself.
     */
    private void updateBounds() {
        int year = yearPicker.getValue();
        monthPicker.setMinValue(year == minDate.getYear() ? minDate.getMonth() : 1);
        monthPicker.setMaxValue(year == maxDate.getYear() ? maxDate.getMonth() : 12);
        int month = monthPicker.getValue();
        boolean minMonth = year == minDate.getYear() && month == minDate.getMonth();
        boolean maxMonth = year == maxDate.getYear() && month == maxDate.getMonth();
        dayPicker.setMinValue(minMonth ? minDate.getDay() : 1);
        dayPicker.setMaxValue(maxMonth ? maxDate.getDay() : JalaliCalendar.monthLength(year, month));
    }

    private void onOk() {
        date.setDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        if (listener != null) {
            listener.onDateSet(viewId, date.getCalendar(), date.getDay(), date.getMonth(), date.getYear());
        }
    }
}
