/*
 * A system time-picker dialog that edits a timer's start or end time. It opens at the time shown
 * in two labels. On a valid pick it updates the labels, writes the 24-hour time into the timer's
 * TBL_GENERAL row, and restarts the reminder thread if the timer is on. validateTime rejects a
 * pick that is not before the paired time when both fall in the same AM or PM half. The labels,
 * timer id and column name come only through the full constructor, so a fragment rebuilt with the
 * no-argument constructor dismisses itself in onCreate.
 */
package com.lordenix.ipromindfulnessrecurringtimer.pickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.DatabaseHelper;
import com.lordenix.ipromindfulnessrecurringtimer.helper.ToastMessage;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;
import com.lordenix.ipromindfulnessrecurringtimer.reminder.UtilityReminder;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    Context context;
    TextView lblDigits, lblAmPm;
    String otherTimeDigits, otherTimeAmPm, timerId, startOrEndTime;
    /**
     * 1 means the timer is running, and only then is the next reminder restarted after a change.
     */
    int isTimerOn;

    public TimePickerFragment(Context context,
                              TextView lblDigits, TextView lblAmPm,
                              String otherTimeDigits, String otherTimeAmPm,
                              String timerId, String startOrEndTime,
                              int isTimerOn) {
        this.context = context;
        this.lblDigits = lblDigits;
        this.lblAmPm = lblAmPm;
        // new String throws on a null argument, so every string must be passed, empty if unused,
        // rather than null.
        this.otherTimeDigits = new String(otherTimeDigits);
        this.otherTimeAmPm = new String(otherTimeAmPm);
        this.timerId = new String(timerId);
        this.startOrEndTime = new String(startOrEndTime);
        this.isTimerOn = isTimerOn;
    }

    /** Used by the system to rebuild the fragment, e.g. on a rotation; it then closes itself. */
    public TimePickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt fragment has lost its labels and timer, so it shows no picker.
        if (lblDigits == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        String curTimeDigits = lblDigits.getText().toString();
        String curTimeAmPm = lblAmPm.getText().toString();
        Integer curTime[] = null;

        // A non-empty AM/PM label means 12-hour display: "03 : 05" and "PM" are joined, converted
        // to "15 : 05" and split into [15, 5]. Otherwise the digits are already 24-hour text.
        if (!curTimeAmPm.equals("")) { // If time format is 12-hour format
            curTime = Utility.getTimeInArray(Utility.getTimeIn24HourFormat(curTimeDigits + " " + curTimeAmPm));
        } else { // If time format is 24-hour format
            curTime = Utility.getTimeInArray(curTimeDigits);
        }

        // Unboxing throws if the label text could not be parsed and getTimeInArray returned null
        // or an array with a null slot.
        int hour = curTime[0];
        int minute = curTime[1];

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        try {
            // Do something with the time chosen by the user
            String displayTime = Utility.getTimeIn12HourFormat(hourOfDay, minute);
            // Splitting on spaces gives four tokens, so "03 : 05 PM" becomes [03, :, 05, PM].
            // Indexes 0, 2 and 3 rebuild the labels, which are therefore always written in 12-hour
            // form.
            String displayTimeArray[] = displayTime.split(" ");

            if (validateTime(displayTimeArray, hourOfDay, minute)) {
                lblDigits.setText(displayTimeArray[0] + " : " + displayTimeArray[2]);
                lblAmPm.setText(displayTimeArray[3]);

                ContentValues cv = new ContentValues();
                // startOrEndTime also serves as the column name, and the stored value is 24-hour
                // text such as "15 : 05".
                cv.put(startOrEndTime, Utility.getTimeIn24HourFormat(hourOfDay, minute));

                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                databaseHelper.openDatabase();
                databaseHelper.updateFieldsOfTable(
                        "TBL_GENERAL", cv,
                        "TIMER_ID", timerId);
                // The database helper is opened and closed for each save rather than kept open.
                databaseHelper.close();

                // Only a running timer has its next reminder restarted, with empty strings for
                // both extra arguments.
                if (isTimerOn == 1) {
                    UtilityReminder.startNextReminderThread(context, "", "");
                }
            }
        } catch (Exception e) {
            // Because the labels are set before the database write, a failure after that point
            // leaves them showing the new time even if the write did not happen.
            e.printStackTrace();
        }
    }

    /**
     * Compares the new time with the other end of the range only when the other label's AM/PM
     * marker matches the new pick's. Picks in different halves, and 24-hour labels with an empty
     * marker, pass without a check.
     */
    public boolean validateTime(String[] displayTimeArray, int hourOfDay, int minute) {
        if (!otherTimeAmPm.equals("")) {
            if (otherTimeAmPm.equals(displayTimeArray[3])) {
                Integer[] otherTime = Utility.getTimeInArray(UtilityReminder.getTimeIn24HourFormat(otherTimeDigits + " " + otherTimeAmPm));

                Calendar startCal = Calendar.getInstance();
                // Cloning keeps both calendars on today's date with the same seconds and
                // milliseconds, so only the hour and minute set below decide the order.
                Calendar endCal = (Calendar) startCal.clone();

                // Any value other than "START_TIME" is treated as the end time.
                if (startOrEndTime.equals("START_TIME")) {
                    startCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    startCal.set(Calendar.MINUTE, minute);
                    endCal.set(Calendar.HOUR_OF_DAY, otherTime[0]);
                    endCal.set(Calendar.MINUTE, otherTime[1]);
                } else {
                    startCal.set(Calendar.HOUR_OF_DAY, otherTime[0]);
                    startCal.set(Calendar.MINUTE, otherTime[1]);
                    endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    endCal.set(Calendar.MINUTE, minute);
                }

                // Equal times are rejected as well. For example, a start of 10:00 AM against an
                // end of 09:30 AM fails because 10:00 is later than 09:30.
                if (startCal.getTimeInMillis() >= endCal.getTimeInMillis()) {
                    ToastMessage msg = new ToastMessage(context);
                    msg.showToastMsg(
                            context.getResources().getString(
                                    R.string.toast_start_time_smaller_end_time),
                            Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
        return true;
    }
}
