/*
 * Builds three NumberPickers in the constructor, each ranging from 0 to its maximum with labels
 * from Utility.paddingZero, and adds them to this layout in hour, minute, second order. The layout
 * itself listens to all three, so every change, whether made by the user or through the setters,
 * reaches the single OnTimeChangedListener with the current hour, minute and second.
 */
package com.lordenix.ipromindfulnessrecurringtimer.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;

/**
 * Hour (0-23), minute and second pickers side by side; the listener hears every change.
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    /**
     * Creation order in the constructor is also their order on screen.
     */
    private final NumberPicker hourPicker, minutePicker, secondPicker;
    private boolean is24HourView = true;
    private OnTimeChangedListener onTimeChangedListener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hours range from 0 to 23.
        hourPicker = addPicker(context, 23);
        minutePicker = addPicker(context, 59);
        secondPicker = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int maxValue) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return Utility.paddingZero.format(value);
            }
        });
        // This one listener serves all three pickers.
        picker.setOnValueChangedListener(this);
        addView(picker);
        return picker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Without a listener, changes are simply not reported.
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute(), getCurrentSeconds());
        }
    }

    /**
     * NumberPicker.setValue does not call its own change listener, so onValueChange is called by
     * hand here; it runs even when the value stays the same.
     */
    private void setValue(NumberPicker picker, int value) {
        int oldValue = picker.getValue();
        picker.setValue(value);
        onValueChange(picker, oldValue, value);
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public int getCurrentSeconds() {
        return secondPicker.getValue();
    }

    public void setCurrentHour(int hour) {
        setValue(hourPicker, hour);
    }

    public void setCurrentMinute(int minute) {
        setValue(minutePicker, minute);
    }

    public void setCurrentSecond(int second) {
        setValue(secondPicker, second);
    }

    public void setIs24HourView(boolean is24HourView) {
        this.is24HourView = is24HourView;
    }

    public boolean is24HourView() {
        return is24HourView;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops the reports.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }
}
