/*
 * Static helpers for the reminder chain. They work out the next reminder time from the first
 * TBL_GENERAL settings row, register it with AlarmManager under a request code kept in shared
 * preferences, and cancel it again. Time strings move between 24-hour and 12-hour forms written as
 * "hh : mm" with a spaced colon. startNextReminderThread runs the cancel-then-set sequence on a
 * worker thread, and the static synchronized method lets concurrent callers do it one at a time.
 * The notification helpers reuse the same time calculation without registering an alarm.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.DatabaseHelper;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilityReminder {
	public static Calendar actualCalendar;
	/**
	 * Formats to at least two digits, e.g. 7 gives "07" and 12 gives "12".
	 */
	public static final NumberFormat paddingZero = new DecimalFormat("00");

	/**
	 * Hour 12 stays 12 PM and hours 13 to 23 drop by 12, so (15, 5) gives "03 : 05 PM". Hour 0
	 * prints "00", not 12, so (0, 30) gives "00 : 30 AM".
	 */
	public static String getTimeIn12HourFormat(int hourOfDay24, int minute24) {
		if (hourOfDay24 >= 12) {
			if (hourOfDay24 == 12) {
				if (minute24 == 00) {
					return paddingZero.format(hourOfDay24) + " : " + "00" + " PM";
				} else {
					return paddingZero.format(hourOfDay24) + " : " + paddingZero.format(minute24) + " PM";
				}
			} else {
				if (minute24 == 00) {
					return paddingZero.format(hourOfDay24 - 12) + " : " + "00" + " PM";
				} else {
					return paddingZero.format(hourOfDay24 - 12) + " : " + paddingZero.format(minute24) + " PM";
				}
			}
		} else {
			if (hourOfDay24 == 00) {
				return "00" + " : " + paddingZero.format(minute24) + " AM";
			} else {
				if (minute24 == 00) {
					return paddingZero.format(hourOfDay24) + " : " + "00" + " AM";
				} else {
					return paddingZero.format(hourOfDay24) + " : " + paddingZero.format(minute24) + " AM";
				}
			}

		}
	}

	public static String getTimeIn24HourFormat(int hourOfDay24, int minute24) {
		return paddingZero.format(hourOfDay24) + " : " + paddingZero.format(minute24);
	}

	/**
	 * Spaces are stripped before splitting, so "03 : 05 PM" becomes ["03", "05PM"] and returns "15
	 * : 05". AM input keeps its hour text, so "12 : 10 AM" stays "12 : 10". Input with neither AM
	 * nor PM returns "".
	 */
	public static String getTimeIn24HourFormat(String displayTime) {
		// converting 12 hour to 24 hour by (Actual Hour + 12) And Remove "PM"
		displayTime = displayTime.replace(" ", "").trim();
		String displayTimeArray[] = displayTime.split(":");

		int hour = Integer.parseInt(displayTimeArray[0]);

		if (displayTimeArray[1].contains("AM")) {
			return displayTimeArray[0] + " : " + displayTimeArray[1].replace("AM", "");
		} else if (displayTimeArray[1].contains("PM")) {
			if (hour == 12) {
				return paddingZero.format(hour) + " : " + displayTimeArray[1].replace("PM", "");
			} else {
				return paddingZero.format(hour + 12) + " : " + displayTimeArray[1].replace("PM", "");
			}
		}
		return "";
	}

	/**
	 * Minute text is kept as given. For example "15 : 05" gives "03 : 05 PM", hour 24 maps to "12
	 * : mm AM", and hour 0 stays "00 : mm AM".
	 */
	public static String getTimeIn12HourFormat(String time) {
		// converting 24 hour to 12 hour by (Actual Hour - 12) And adding
		// "AM" / "PM"
		time = time.replace(" ", "").trim();
		String timeArray[] = time.split(":");

		int hour = Integer.parseInt(timeArray[0]);

		if (hour < 12) {
			return paddingZero.format(hour) + " : " + timeArray[1] + " AM";
		} else {
			if (hour == 12) {
				return paddingZero.format(hour) + " : " + timeArray[1] + " PM";
			} else if (hour == 24) {
				return paddingZero.format(12) + " : " + timeArray[1] + " AM";
			} else {
				return paddingZero.format(hour - 12) + " : " + timeArray[1] + " PM";
			}
		}
	}

	/**
	 * Any value below 10 gets one leading "0", e.g. 5 gives "05", while 10 and above are returned
	 * as plain digits.
	 */
	public static String padZero(int chartTimeValue) {
		if (chartTimeValue >= 10) {
			return String.valueOf(chartTimeValue);
		}
		return "0" + String.valueOf(chartTimeValue);
	}

	/**
	 * Each call starts a new thread; the receiver passes empty strings for both ids.
	 */
	public static void startNextReminderThread(final Context mContext, final String reminderId, final String timerId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronizedCancelSetAlarm(mContext, reminderId, timerId);
			}
		});
		thread.start();
	}

	public synchronized static void synchronizedCancelSetAlarm(Context mContext, String reminderId, String timerId) {
		// An empty reminderId, as sent by the receiver, makes every reminder cancel the stored
		// alarm before setting the next one.
		if (reminderId.equals("")) {
			cancelPreviousAlarm(mContext);
		}
		Calendar tempCalendarBeforeChange = Calendar.getInstance();
		// isNeedToSetAlarm = true registers the computed time as an alarm.
		setNextReminderAlarmFromDB(mContext, false, tempCalendarBeforeChange, 0, reminderId, timerId, true);
	}

	/**
	 * Reads only the first TBL_GENERAL row and picks the next time from its START_TIME, END_TIME
	 * and INTERVAL arrays, using elements 0, 1 and 2 as hours, minutes and seconds. If the table
	 * is empty or anything throws, it returns an unchanged copy of tempCalendar. In the
	 * active-window branch, tempCalendar itself is advanced, so the caller's calendar changes too.
	 */
	public static Calendar setNextReminderAlarmFromDB(Context mContext, boolean isLocked, Calendar tempCalendar, int skipCount, String reminderId, String timerId, boolean isNeedToSetAlarm) {
		Calendar nextCalendar = (Calendar) tempCalendar.clone();
		try {
			DatabaseHelper db = new DatabaseHelper(mContext);
			db.openDatabase();
			Cursor cursor = db.getAllRecordsOfTable("TBL_GENERAL");
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) // only one time so no need to
					// call move to next
					{
						// Example: start 09:00, end 21:00 and interval 01:30:00 give a cut-off of
						// 19:30. At 07:00 the result is 09:00 today, at 10:15 it is 11:45, and at
						// 20:00 it is 09:00 tomorrow.
						Integer timerStartTime[] = Utility.getTimeInArray(cursor.getString(cursor.getColumnIndex("START_TIME")));
						Integer timerEndTime[] = Utility.getTimeInArray(cursor.getString(cursor.getColumnIndex("END_TIME")));
						Integer timerInterval[] = Utility.getTimeInArray(cursor.getString(cursor.getColumnIndex("INTERVAL")));

						// Uses the same date as tempCalendar. Seconds are zeroed, but milliseconds
						// are kept from tempCalendar.
						Calendar tempCalendarStartTime = (Calendar) tempCalendar.clone();
						tempCalendarStartTime.set(Calendar.HOUR_OF_DAY, timerStartTime[0]);
						tempCalendarStartTime.set(Calendar.MINUTE, timerStartTime[1]);
						tempCalendarStartTime.set(Calendar.SECOND, 0);

						// Last moment at which one more interval still fits
						// before the end time
						Calendar tempCalendarEndTime = (Calendar) tempCalendar.clone();
						tempCalendarEndTime.set(Calendar.HOUR_OF_DAY, timerEndTime[0]);
						tempCalendarEndTime.set(Calendar.MINUTE, timerEndTime[1]);
						tempCalendarEndTime.set(Calendar.SECOND, 0);
						tempCalendarEndTime.add(Calendar.HOUR_OF_DAY, -timerInterval[0]);
						tempCalendarEndTime.add(Calendar.MINUTE, -timerInterval[1]);
						tempCalendarEndTime.add(Calendar.SECOND, -timerInterval[2]);

						// User Current TIme Less Than Start Time(ST) of the
						// Timer
						if (tempCalendar.getTimeInMillis() < tempCalendarStartTime.getTimeInMillis()) {
							nextCalendar = (Calendar) tempCalendarStartTime.clone();
						} else if (tempCalendar.getTimeInMillis() >= tempCalendarStartTime.getTimeInMillis() && tempCalendar.getTimeInMillis() <= tempCalendarEndTime.getTimeInMillis()) {
							// Within the active window: next reminder is one
							// interval from now
							tempCalendar.add(Calendar.HOUR_OF_DAY, timerInterval[0]);
							tempCalendar.add(Calendar.MINUTE, timerInterval[1]);
							tempCalendar.add(Calendar.SECOND, timerInterval[2]);
							// A time exactly equal to the cut-off still counts as inside the
							// window, so the last reminder can land exactly on END_TIME.
							nextCalendar = (Calendar) tempCalendar.clone();
						} else {
							// Past the active window: next reminder is the
							// start time tomorrow
							tempCalendarStartTime.add(Calendar.DATE, 1);

							// Adding DATE keeps the wall-clock start time on the next day.
							nextCalendar = (Calendar) tempCalendarStartTime.clone();
						}
						// Every alarm uses the fixed code 33224456 with the same receiver intent,
						// so registering a new alarm replaces the pending one instead of adding
						// another.
						if (isNeedToSetAlarm) {
							// for setting next reminder
							setNextReminderToDevice(mContext, nextCalendar, 33224456, cursor.getString(cursor.getColumnIndex("TIMER_ID")), false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nextCalendar;
	}

	public static void setNextReminderToDevice(Context mContext, Calendar reminderCalendar, int reminderId, String timerId, boolean shouldNotSaveInPreference) {
		try {
			// The id is saved unless the caller opts out, so cancelPreviousAlarm can later rebuild
			// the matching PendingIntent.
			if (!shouldNotSaveInPreference) {
				SharedPreferences prefs = mContext.getSharedPreferences(InfoReminder.PREF_REMINDER, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(InfoReminder.PREF_REMINDER_ID, reminderId);
				// commit writes synchronously, so the id is stored before the alarm is registered.
				editor.commit();
			}
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

			Intent intentReminder = new Intent(mContext, ReminderBroadcastReceiver.class);

			intentReminder.putExtra("id", "" + reminderId);
			intentReminder.putExtra("timerId", timerId);
			intentReminder.putExtra("reminderTime", InfoReminder.reminderDateFormat.format(reminderCalendar.getTime()));
			// the reminder id is used as the request code
			PendingIntent reminderSender = PendingIntent.getBroadcast(mContext, reminderId, intentReminder, PendingIntent.FLAG_UPDATE_CURRENT);

			// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
			am.set(AlarmManager.RTC_WAKEUP, reminderCalendar.getTimeInMillis(), reminderSender);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stored id of 0 means nothing is registered, and the stored id is reset to 0 on every path.
	 * For a stored 33224456, the PendingIntents for both 33224456 and 33224457 are cancelled.
	 */
	public static void cancelPreviousAlarm(Context mContext) {
		try {
			SharedPreferences prefs = mContext.getSharedPreferences(InfoReminder.PREF_REMINDER, Context.MODE_PRIVATE);
			int reminderId = prefs.getInt(InfoReminder.PREF_REMINDER_ID, 0);
			if (reminderId != 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(InfoReminder.PREF_REMINDER_ID, 0);
				editor.commit();

				Intent intentReminder = new Intent(mContext, ReminderBroadcastReceiver.class);

				// FLAG_CANCEL_CURRENT also cancels the existing PendingIntent itself, not only its
				// alarm.
				PendingIntent reminderSender = PendingIntent.getBroadcast(mContext, reminderId, intentReminder, PendingIntent.FLAG_CANCEL_CURRENT);
				((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(reminderSender);

				intentReminder = new Intent(mContext, ReminderBroadcastReceiver.class);
				++reminderId;
				reminderSender = PendingIntent.getBroadcast(mContext, reminderId, intentReminder, PendingIntent.FLAG_CANCEL_CURRENT);
				((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(reminderSender);
				editor = prefs.edit();
				editor.putInt(InfoReminder.PREF_REMINDER_ID, 0);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(InfoReminder.PREF_REMINDER_ID, 0);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sums the measured heights of all rows of a ListView
	public static int getTotalHeightofListView(ListView listView) {
		// With no adapter, the first call inside the try throws, and the method returns 0.
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		View mView = null;
		try {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				mView = mAdapter.getView(i, null, listView);
				// UNSPECIFIED lets each row report its natural height regardless of the list's own
				// size.
				mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

				totalHeight += mView.getMeasuredHeight();
			}
			// One extra pixel is added per row, so three rows of 40 give 123.
			totalHeight += mAdapter.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalHeight;
	}

	/**
	 * Input is comma-separated 24-hour times, converted only when the device uses 12-hour time.
	 * For example "09 : 00, 15 : 30" becomes "09 : 00 AM, 03 : 30 PM", and blank entries are
	 * dropped.
	 */
	public static String getAlarmAtInCurrentDateFormat(String reminderTime, Context mContext) {
		if (!DateFormat.is24HourFormat(mContext)) {
			String inputChartTimes[] = reminderTime.split(",");
			reminderTime = "";
			for (int i = 0; i < inputChartTimes.length; i++) {
				if (!inputChartTimes[i].trim().equals("")) {
					reminderTime += UtilityReminder.getTimeIn12HourFormat(inputChartTimes[i].trim()) + ", ";
				}
			}
			// Each entry added ", ", so the trailing comma is removed here after trimming.
			reminderTime = removeLastCharacter(reminderTime, ',');
		}
		return reminderTime;
	}

	public static String removeLastCharacter(String inputText, char charToRemove) {

		// Trimming first means a trailing space before the character does not block its removal.
		// The trimmed text is returned even when nothing is removed.
		inputText = inputText.trim();
		if (!inputText.equals("")) {
			if (inputText.charAt(inputText.length() - 1) == charToRemove) {
				return inputText.substring(0, inputText.length() - 1);
			}
		}
		return inputText;
	}

	public static int generateRandomNumberOrRange(int min, int max) {
		int randomNumber = 0;
		try {
			// Both ends are included: (1, 6) can return 1 through 6, because Math.random stays
			// below 1.
			return min + (int) (Math.random() * ((max - min) + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return randomNumber;
	}

	public static void generateAndShowNotification(Context mContext, String reminderId, String timerId) {
		try {
			Resources res = mContext.getResources();
			// isNeedToSetAlarm = false only recomputes the next time from now and registers no alarm.
			Calendar nextReminderCalendar = UtilityReminder.setNextReminderAlarmFromDB(mContext, false, Calendar.getInstance(), 0, reminderId, timerId, false);

			Date reminderDate = nextReminderCalendar.getTime();

			// The date uses the device's locale format and the time follows the device's 12- or
			// 24-hour setting, with the colon spacing removed, e.g. "03:05 PM".
			String nextReminderDate = DateFormat.getDateFormat(mContext).format(reminderDate);
			if (DateFormat.is24HourFormat(mContext)) {
				nextReminderDate += " " + UtilityReminder.getTimeIn24HourFormat(nextReminderCalendar.get(Calendar.HOUR_OF_DAY), nextReminderCalendar.get(Calendar.MINUTE)).replace(" : ", ":");
			} else {
				nextReminderDate += " " + UtilityReminder.getTimeIn12HourFormat(nextReminderCalendar.get(Calendar.HOUR_OF_DAY), nextReminderCalendar.get(Calendar.MINUTE)).replace(" : ", ":");
			}
			// This variant passes an empty popup message to the notification.
			new CustomNotification(mContext, reminderId, timerId, res.getString(R.string.next_timer_at), nextReminderDate, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Overload that also passes the popup message to the notification
	public static void generateAndShowNotification(Context mContext, String reminderId, String timerId, String popupMessage) {
		try {
			Resources res = mContext.getResources();
			// The time is computed the same way as in the three-argument version; only the message
			// passed on differs.
			Calendar nextReminderCalendar = UtilityReminder.setNextReminderAlarmFromDB(mContext, false, Calendar.getInstance(), 0, reminderId, timerId, false);

			Date reminderDate = nextReminderCalendar.getTime();

			String nextReminderDate = DateFormat.getDateFormat(mContext).format(reminderDate);
			if (DateFormat.is24HourFormat(mContext)) {
				nextReminderDate += " " + UtilityReminder.getTimeIn24HourFormat(nextReminderCalendar.get(Calendar.HOUR_OF_DAY), nextReminderCalendar.get(Calendar.MINUTE)).replace(" : ", ":");
			} else {
				nextReminderDate += " " + UtilityReminder.getTimeIn12HourFormat(nextReminderCalendar.get(Calendar.HOUR_OF_DAY), nextReminderCalendar.get(Calendar.MINUTE)).replace(" : ", ":");
			}
			new CustomNotification(mContext, reminderId, timerId, res.getString(R.string.next_timer_at), nextReminderDate, popupMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getTimeAccordingToSystemDateFomat() {
		return 0;
	}

}
