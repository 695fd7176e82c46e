/*
 * Tests the General tab against the settings row: a saved row is shown as stored and not written
 * back, each option switch saves its new state and keeps it in a new activity, the timer switch
 * sets and removes the reminder alarm, and UtilityReminder.setNextReminderAlarmFromDB computes the
 * next reminder for a range of clock times on one fixed day.
 */
package com.lordenix.ipromindfulnessrecurringtimer.fragments;

import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.alarmTo;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.await;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.context;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.field;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.setRow;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.start;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.reminder.ReminderBroadcastReceiver;
import com.lordenix.ipromindfulnessrecurringtimer.reminder.UtilityReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class GeneralTabTest {

    /**
     * Parallel with OPTION_COLUMNS: switch i saves into column i.
     */
    static final int[] OPTION_SWITCHES = {R.id.switchVibration, R.id.switchNotification, R.id.switchCall,
            R.id.switchPlayer, R.id.switchSilentDevice};
    static final String[] OPTION_COLUMNS = {"VIBRATION", "NOTIFICATIONS", "RUNNING_CALL", "RUNNING_PLAYER", "SILENT_DEVICE"};

    static boolean checked(MainActivity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    @Test
    public void showsTheSavedRow() {
        // Written before start so the activity loads these values when it is created.
        setRow("TIMER", 0, "VIBRATION", 1, "NOTIFICATIONS", 0, "RUNNING_CALL", 1, "RUNNING_PLAYER", 0,
                "SILENT_DEVICE", 1, "START_TIME", "19 : 05", "END_TIME", "23 : 30", "INTERVAL", "01 : 15 : 30",
                "TONE_NAME", "Chime", "VOLUME", 3);
        MainActivity activity = start().get();

        assertFalse(checked(activity, R.id.switchTimer));
        boolean[] expected = {true, false, true, false, true};
        for (int i = 0; i < OPTION_SWITCHES.length; i++) {
            assertEquals(OPTION_COLUMNS[i], expected[i], checked(activity, OPTION_SWITCHES[i]));
        }
        // "19 : 05" shows as 07 : 05 PM.
        assertEquals("07 : 05", text(activity, R.id.lblStartTimeDigits));
        assertEquals("PM", text(activity, R.id.lblStartTimeAmPm));
        // "23 : 30" shows as 11 : 30 PM.
        assertEquals("11 : 30", text(activity, R.id.lblEndTimeDigits));
        assertEquals("PM", text(activity, R.id.lblEndTimeAmPm));
        assertEquals("01 : 15 : 30", text(activity, R.id.lblIntervalValues));
        assertEquals("Chime", text(activity, R.id.lblRingToneValue));
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.skbarVolume)).getProgress());
        assertEquals("3", text(activity, R.id.lblVolumeValue));

        TextView lblTimer = activity.findViewById(R.id.lblTimer);
        // With TIMER 0 the label is red and animated; turning the timer on removes the animation.
        assertEquals(Color.RED, lblTimer.getCurrentTextColor());
        assertNotNull(lblTimer.getAnimation());
        // Showing the row wrote nothing back.
        assertEquals("3", field("VOLUME"));
    }

    @Test
    public void optionSwitchesAreSavedAndShownAgain() {
        MainActivity activity = start().get();
        boolean[] before = new boolean[OPTION_SWITCHES.length];
        for (int i = 0; i < OPTION_SWITCHES.length; i++) {
            before[i] = checked(activity, OPTION_SWITCHES[i]);
            // performClick toggles the switch and saves at once, so the row holds "0" if it was on
            // and "1" if it was off.
            activity.findViewById(OPTION_SWITCHES[i]).performClick();
            assertEquals(OPTION_COLUMNS[i], before[i] ? "0" : "1", field(OPTION_COLUMNS[i]));
        }

        // A second activity loads the row afresh, proving the values were stored, not just shown.
        MainActivity reopened = start().get();
        for (int i = 0; i < OPTION_SWITCHES.length; i++) {
            assertEquals(OPTION_COLUMNS[i], !before[i], checked(reopened, OPTION_SWITCHES[i]));
        }
    }

    @Test
    public void timerSwitchSetsAndCancelsTheReminderAlarm() {
        MainActivity activity = start().get();
        TextView lblTimer = activity.findViewById(R.id.lblTimer);

        activity.findViewById(R.id.switchTimer).performClick();
        assertEquals("1", field("TIMER"));
        assertNull(lblTimer.getAnimation());
        // The alarm is set off the main thread, so await polls until it appears.
        await(() -> alarmTo(ReminderBroadcastReceiver.class) != null);
        // The expected time comes from the same computation at the current time; the 5000 ms
        // tolerance covers the time between the two calls.
        long expected = UtilityReminder.setNextReminderAlarmFromDB(context(), false, Calendar.getInstance(), 0, "", "", false).getTimeInMillis();
        assertEquals(expected, alarmTo(ReminderBroadcastReceiver.class).triggerAtTime, 5000);

        activity.findViewById(R.id.switchTimer).performClick();
        assertEquals("0", field("TIMER"));
        // Turning the timer off removes the alarm and brings back the red, animated label.
        assertNull(alarmTo(ReminderBroadcastReceiver.class));
        assertEquals(Color.RED, lblTimer.getCurrentTextColor());
        assertNotNull(lblTimer.getAnimation());
    }

    @Test
    public void nextReminderIsStartThenEveryIntervalThenTomorrowsStart() {
        // Reminders from 08:00 to 20:00, every 1 h 30 min.
        setRow("START_TIME", "08 : 00", "END_TIME", "20 : 00", "INTERVAL", "01 : 30 : 00");

        // Before the start time, the next reminder is the start: 07:00 and 07:59 both give 08:00.
        assertEquals(new GregorianCalendar(2026, 0, 5, 8, 0, 0).getTime(), next(7, 0));
        assertEquals(new GregorianCalendar(2026, 0, 5, 8, 0, 0).getTime(), next(7, 59));
        // From the start on, the next one is now plus the interval: 08:00 gives 09:30 and 10:00
        // gives 11:30, not a slot counted from 08:00.
        assertEquals(new GregorianCalendar(2026, 0, 5, 9, 30, 0).getTime(), next(8, 0));
        assertEquals(new GregorianCalendar(2026, 0, 5, 11, 30, 0).getTime(), next(10, 0));
        // The last reminder of the day fits one interval before the end.
        assertEquals(new GregorianCalendar(2026, 0, 5, 20, 0, 0).getTime(), next(18, 30));
        // 18:31 plus 1:30 is 20:01, past the end, so the next is the following day's 08:00.
        assertEquals(new GregorianCalendar(2026, 0, 6, 8, 0, 0).getTime(), next(18, 31));
        // After the end, the next reminder is the following day's start.
        assertEquals(new GregorianCalendar(2026, 0, 6, 8, 0, 0).getTime(), next(23, 0));
        // With these arguments the method only computes a time and sets no alarm.
        assertNull("only computes", alarmTo(ReminderBroadcastReceiver.class));
    }

    /**
     * Builds the fixed day at the given hour and minute, seconds zero, and returns the computed
     * reminder time.
     */
    private static java.util.Date next(int hour, int minute) {
        Calendar now = new GregorianCalendar(2026, 0, 5, hour, minute, 0);
        return UtilityReminder.setNextReminderAlarmFromDB(context(), false, now, 0, "", "", false).getTime();
    }
}
