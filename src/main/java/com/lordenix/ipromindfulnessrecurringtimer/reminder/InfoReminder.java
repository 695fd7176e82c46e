/*
 * Holds process-wide reminder constants and state: the preference file name and id key, a mutable
 * reminder type, and a US-locale "yyyy-MM-dd HH:mm:ss" date format.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class InfoReminder {

    public static String PREF_REMINDER = "com.lordenix.ipromindfulnessrecurringtimer.reminder.PREF_REMINDER";
    public static String PREF_REMINDER_ID = "PREF_REMINDER_ID";
    public static int reminderType = 0;
    public static final SimpleDateFormat reminderDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

}
