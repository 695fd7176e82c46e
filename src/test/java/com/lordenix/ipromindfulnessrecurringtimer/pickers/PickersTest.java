/*
 * Covers the time pickers and the text helpers they rely on. Start and end times use the system
 * TimePickerDialog, shown in a DialogFragment tagged "timePicker". The interval uses the app's
 * MyTimePickerDialog, which has hours, minutes and seconds. Both picker tests start with the timer
 * on: an accepted change is expected to set a new ReminderBroadcastReceiver alarm, while a refused
 * one shows a toast and leaves the field, label and alarm untouched. The last test checks the
 * static 12 and 24 hour conversions in Utility and UtilityReminder at the edges.
 */
package com.lordenix.ipromindfulnessrecurringtimer.pickers;

import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.alarmTo;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.await;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.field;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.setRow;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.start;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;
import com.lordenix.ipromindfulnessrecurringtimer.reminder.ReminderBroadcastReceiver;
import com.lordenix.ipromindfulnessrecurringtimer.reminder.UtilityReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** Taps the label, picks the time in the system picker and presses OK; returns the hour it opened on. */
    static int pickTime(MainActivity activity, int label, int hour, int minute) {
        // The first idle lets the fragment transaction commit, so findFragmentByTag can find the
        // dialog. The hour is read before updateTime, so it is the hour the picker opened on. The
        // second idle runs whatever OK queued on the main looper.
        activity.findViewById(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
        int shownHour = shadowOf(dialog).getHourOfDay();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shownHour;
    }

    @Test
    public void startAndEndTimesAreCheckedSavedAndRearmTheTimer() {
        // The window runs from 09:00 to 21:00, so a 22:00 start would fall after the end.
        setRow("TIMER", 1, "START_TIME", "09 : 00", "END_TIME", "21 : 00");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        // The picker opened on the saved 9. The 22:00 start is refused with a toast, both the
        // field and the label stay at 09:00, and no alarm is set.
        assertEquals(9, pickTime(activity, R.id.lblStartTimeDigits, 22, 0));
        assertEquals(activity.getString(R.string.toast_start_time_smaller_end_time), ShadowToast.getTextOfLatestToast());
        assertEquals("09 : 00", field("START_TIME"));
        assertEquals("09 : 00", text(activity, R.id.lblStartTimeDigits));
        assertNull(alarmTo(ReminderBroadcastReceiver.class));

        // 19:05 falls before 21:00 and is accepted. The label shows it in 12 hour form, "07 : 05"
        // with "PM" beside it, while the field keeps "19 : 05". The alarm is polled for with await
        // rather than asserted at once.
        pickTime(activity, R.id.lblStartTimeDigits, 19, 5);
        assertEquals("07 : 05", text(activity, R.id.lblStartTimeDigits));
        assertEquals("PM", text(activity, R.id.lblStartTimeAmPm));
        assertEquals("19 : 05", field("START_TIME"));
        await(() -> alarmTo(ReminderBroadcastReceiver.class) != null);

        // The end picker opens on the saved 21; 22:15 comes after the 19:05 start, so it is saved.
        assertEquals(21, pickTime(activity, R.id.lblEndTimeDigits, 22, 15));
        assertEquals("10 : 15", text(activity, R.id.lblEndTimeDigits));
        assertEquals("PM", text(activity, R.id.lblEndTimeAmPm));
        assertEquals("22 : 15", field("END_TIME"));

        // Rebuilt with the picker open, as on a rotation: the picker closes and the saved time shows.
        activity.findViewById(R.id.lblStartTimeDigits).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the activity is recreated and the looper is idled, no "timePicker" fragment
        // survives, and a new pick on the rebuilt activity still saves.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("timePicker"));
        assertEquals("07 : 05", text(activity, R.id.lblStartTimeDigits));
        pickTime(activity, R.id.lblStartTimeDigits, 8, 30);
        assertEquals("08 : 30", field("START_TIME"));
    }

    @Test
    public void intervalPickerRefusesUnderThirtySecondsAndSavesOnOk() {
        // The interval starts at 30 minutes, so the picker should open on 0, 30, 0.
        setRow("TIMER", 1, "INTERVAL", "00 : 30 : 00");
        MainActivity activity = start().get();

        activity.findViewById(R.id.lblIntervalValues).performClick();
        MyTimePickerDialog dialog = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        assertArrayEquals(new int[]{0, 30, 0}, new int[]{picker.getCurrentHour(), picker.getCurrentMinute(), picker.getCurrentSeconds()});
        // 29 seconds is refused: a toast, an unchanged field and no alarm.
        dialog.updateTime(0, 0, 29);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(activity.getString(R.string.toast_required_minimum_interval), ShadowToast.getTextOfLatestToast());
        assertEquals("00 : 30 : 00", field("INTERVAL"));
        assertNull(alarmTo(ReminderBroadcastReceiver.class));

        activity.findViewById(R.id.lblIntervalValues).performClick();
        dialog = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(1, 15, 30);
        // The dialog's state survives being saved and restored.
        Bundle state = dialog.onSaveInstanceState();
        // This overwrites the picked 1:15:30; restoring the saved Bundle must bring it back, and
        // OK then saves it as label, field and new alarm.
        dialog.updateTime(2, 0, 0);
        dialog.onRestoreInstanceState(state);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("01 : 15 : 30", text(activity, R.id.lblIntervalValues));
        assertEquals("01 : 15 : 30", field("INTERVAL"));
        await(() -> alarmTo(ReminderBroadcastReceiver.class) != null);

        activity.findViewById(R.id.lblIntervalValues).performClick();
        dialog = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and throws away 3:00:00.
        dialog.updateTime(3, 0, 0);
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("01 : 15 : 30", field("INTERVAL"));
    }

    @Test
    public void twelveAndTwentyFourHourTextAtNoonAndMidnight() {
        // Hour 0 prints as "00 ... AM", not 12. Noon prints as "12 ... PM", and 19 becomes "07 ...
        // PM".
        assertEquals("00 : 05 AM", Utility.getTimeIn12HourFormat(0, 5));
        assertEquals("12 : 00 PM", Utility.getTimeIn12HourFormat(12, 0));
        assertEquals("07 : 05 PM", Utility.getTimeIn12HourFormat(19, 5));
        assertEquals("11 : 59 AM", UtilityReminder.getTimeIn12HourFormat(11, 59));
        assertEquals("12 : 30 PM", UtilityReminder.getTimeIn12HourFormat(12, 30));
        assertEquals("00 : 00 AM", UtilityReminder.getTimeIn12HourFormat(0, 0));

        assertEquals("00 : 30 AM", Utility.getTimeIn12HourFormat("00 : 30"));
        assertEquals("12 : 00 PM", Utility.getTimeIn12HourFormat("12 : 00"));
        // From a string, "24 : 00" maps to "12 : 00 AM", and UtilityReminder also accepts "23:45"
        // with no spaces.
        assertEquals("12 : 00 AM", Utility.getTimeIn12HourFormat("24 : 00"));
        assertEquals("11 : 45 PM", UtilityReminder.getTimeIn12HourFormat("23:45"));

        // Going back to 24 hour form, 12 PM stays 12, 07 PM gains 12 to make 19 and 00 AM stays
        // 00. A string with no AM or PM suffix gives "".
        assertEquals("12 : 05", Utility.getTimeIn24HourFormat("12 : 05 PM"));
        assertEquals("19 : 45", Utility.getTimeIn24HourFormat("07 : 45 PM"));
        assertEquals("00 : 05", Utility.getTimeIn24HourFormat("00 : 05 AM"));
        assertEquals("", Utility.getTimeIn24HourFormat("10 : 05"));
        assertEquals("12 : 15", UtilityReminder.getTimeIn24HourFormat("12 : 15 PM"));
        assertEquals("13 : 00", UtilityReminder.getTimeIn24HourFormat("01 : 00 PM"));
        assertEquals("09 : 05", Utility.getTimeIn24HourFormat(9, 5));

        // Splits "h : m : s" or "h : m" into Integers, so "01" becomes 1. A single part such as
        // "19" gives null.
        assertArrayEquals(new Integer[]{1, 15, 30}, Utility.getTimeInArray("01 : 15 : 30"));
        assertArrayEquals(new Integer[]{19, 5}, Utility.getTimeInArray("19 : 05"));
        assertNull(Utility.getTimeInArray("19"));
    }
}
