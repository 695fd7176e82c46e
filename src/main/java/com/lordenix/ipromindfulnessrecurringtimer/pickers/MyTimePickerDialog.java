/*
 * A borderless dialog around the package's own TimePicker, which also carries seconds, that
 * returns the chosen hour, minute and seconds through OnTimeSetListener. The constructor inflates
 * R.layout.time_picker_dialog, wires its OK and Cancel buttons, loads the initial time and
 * registers the dialog for time changes. Each change goes to updateTitle, which mirrors the values
 * into mCalendar. The picker's time and 24-hour flag are written to a Bundle under fixed keys on
 * save and read back on restore.
 */
package com.lordenix.ipromindfulnessrecurringtimer.pickers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lordenix.ipromindfulnessrecurringtimer.R;

import java.text.DateFormat;
import java.util.Calendar;

public class MyTimePickerDialog extends Dialog implements DialogInterface.OnClickListener,
        TimePicker.OnTimeChangedListener {

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
     * the same constants for saved values to come back.
     */
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String SECONDS = "seconds";
    private static final String IS_24_HOUR = "is24hour";

    private final TimePicker mTimePicker;
    private final OnTimeSetListener mCallback;
    private final DateFormat mDateFormat;
    private final Calendar mCalendar;
    /**
     * Values passed to the constructor; once construction is done, the picker itself holds the
     * current time.
     */
    int mInitialHourOfDay;
    int mInitialMinute;
    int mInitialSeconds;
    boolean mIs24HourView;
    Context mContext;

    /**
     * The callback interface used to indicate the user is done filling in the
     * time they want to set
     */
    public interface OnTimeSetListener {

        /**
         * @param view       The view associated with this listener
         * @param hourOfDay  The hour that was set
         * @param minute     The minute that was set
         * @param seconds The seconds that was set
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    public MyTimePickerDialog(Context context, OnTimeSetListener callBack,
                              int hourOfDay, int minute, int seconds) {

        // Uses R.style.Theme_AlertDialog as the default theme.
        this(context, R.style.Theme_AlertDialog, callBack, hourOfDay, minute,
                seconds);
    }

    public MyTimePickerDialog(Context context, int theme,
                              OnTimeSetListener callBack, int hourOfDay, int minute, int seconds) {

        super(context, theme);
        // The title feature must be requested before the setContentView call below. The
        // transparent window background lets the inflated layout draw its own frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContext = context;
        mCallback = callBack;
        mInitialHourOfDay = hourOfDay;
        mInitialMinute = minute;
        mInitialSeconds = seconds;
        // The picker is always put in 24-hour view, whatever the device setting.
        mIs24HourView = true;
        mDateFormat = android.text.format.DateFormat.getTimeFormat(context);
        mCalendar = Calendar.getInstance();
        // This runs before mTimePicker is assigned, which works because updateTitle touches only
        // mCalendar.
        updateTitle(mInitialHourOfDay, mInitialMinute, mInitialSeconds);

        final LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.time_picker_dialog, null);
        setContentView(view);
        mTimePicker = view.findViewById(R.id.timePicker);
        Button btnOkBtn = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a null callback, OK does nothing and the dialog stays open. Otherwise focus
                // is cleared first, so a field still being edited gives it up before the values
                // are read. The values then go to the callback and the dialog is dismissed.
                if (mCallback != null) {
                    mTimePicker.clearFocus();
                    mCallback.onTimeSet(mTimePicker,
                            mTimePicker.getCurrentHour(),
                            mTimePicker.getCurrentMinute(),
                            mTimePicker.getCurrentSeconds());
                    MyTimePickerDialog.this.dismiss();

                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel dismisses the dialog without calling the callback.
                MyTimePickerDialog.this.dismiss();

            }
        });

        // initialize state
        mTimePicker.setCurrentHour(mInitialHourOfDay);
        mTimePicker.setCurrentMinute(mInitialMinute);
        mTimePicker.setCurrentSecond(mInitialSeconds);
        mTimePicker.setIs24HourView(mIs24HourView);
        // Registered after the initial values are set, so only later changes reach this dialog.
        mTimePicker.setOnTimeChangedListener(this);

    }

    /**
     * Hands the picker's current time to the callback as the OK button does, but does not dismiss
     * the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                    mTimePicker.getCurrentMinute(),
                    mTimePicker.getCurrentSeconds());
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute,
                              int seconds) {

        // Keeps mCalendar in step with every change the picker reports.
        updateTitle(hourOfDay, minute, seconds);

    }

    /**
     * Moves the picker to a new time after construction, setting hour, minute and then seconds, as
     * the constructor does.
     */
    public void updateTime(int hourOfDay, int minuteOfHour, int seconds) {

        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minuteOfHour);
        mTimePicker.setCurrentSecond(seconds);
    }

    /**
     * Only copies the time into mCalendar's hour, minute and second fields; nothing in this class
     * displays a title.
     */
    @SuppressWarnings("deprecation")
    private void updateTitle(int hour, int minute, int seconds) {

        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, seconds);

    }

    @Override
    public Bundle onSaveInstanceState() {
        // Adds the picker's time and 24-hour flag to the dialog's own saved state.
        final Bundle state = super.onSaveInstanceState();
        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        state.putInt(SECONDS, mTimePicker.getCurrentSeconds());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 and getBoolean returns false for missing keys, so a bundle without
        // these entries resets the picker to 00:00:00 in 12-hour view.
        final int hour = savedInstanceState.getInt(HOUR);
        final int minute = savedInstanceState.getInt(MINUTE);
        final int seconds = savedInstanceState.getInt(SECONDS);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setCurrentSecond(seconds);
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        // Registers this dialog as the listener again and brings mCalendar in line with the
        // restored time.
        mTimePicker.setOnTimeChangedListener(this);
        updateTitle(hour, minute, seconds);
    }

}
