/*
 * Handles each reminder alarm broadcast. It first starts the rescheduling of the following alarm
 * on a background thread, then reads the settings row for the timer and produces output only while
 * that row's TIMER flag is 1. A running call, active music or a vibrate or silent ringer that the
 * row does not allow turns the reminder into a status notification, and only if notifications are
 * enabled. Otherwise the reminder opens the popup activity, or, with the popup off, plays on a
 * player thread. The settings reach the popup or player as a Bundle keyed by the column names.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lordenix.ipromindfulnessrecurringtimer.helper.DatabaseHelper;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Info;

public class ReminderBroadcastReceiver extends BroadcastReceiver {
	Context mContext;
	AudioManager audioManager;
	Vibrator vibratorObj = null;
	NotificationManager nm;
	Ringtone ringTone = null;
	Uri tonePathURI = null;
	String duration = "";
	String toneName = "";
	String tonePath = "";
	/**
	 * Static, so the call-state listener is created and registered with the TelephonyManager only
	 * the first time any broadcast arrives in this process, not on every alarm.
	 */
	static CustomPhoneStateListener phoneStateListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			mContext = context;

			// Schedule the next reminder alarm
			UtilityReminder.startNextReminderThread(mContext, "", "");

			// A failure to register the listener is only logged, so the reminder itself still
			// runs.
			try {
				TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
				if (phoneStateListener == null) {
					phoneStateListener = new CustomPhoneStateListener(mContext);
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

			final Bundle parameterBundle = new Bundle();

			// These extras are written by UtilityReminder.setNextReminderToDevice: "id" holds the
			// numeric request code as text and "reminderTime" holds the formatted alarm time.
			String reminderId = intent.getStringExtra("id");
			String timerId = intent.getStringExtra("timerId");
			String reminderTime = intent.getStringExtra("reminderTime");

			DatabaseHelper db = new DatabaseHelper(mContext);
			db.openDatabase();
			// Looks up the one settings row for the timer id that came with the alarm; an empty
			// result skips every branch below.
			Cursor cursor = db.getRecordOfTableWithCondition("TBL_GENERAL", "TIMER_ID", timerId);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst())// only one time so no need to call
					// move to next
					{
						// this value is to check that timer is currently On
						// OFF ?
						// because i have set the condition that only generate
						// notification if timer is Running.
						int isTimerOn = cursor.getInt(cursor.getColumnIndex("TIMER"));

						// Any TIMER value other than 1 ends the broadcast with no notification,
						// sound or popup, although the next alarm has already been scheduled
						// above.
						if (isTimerOn == 1) {
							parameterBundle.putString("REMINDER_ID", reminderId);
							parameterBundle.putString("TIMER_ID", timerId);
							parameterBundle.putString("REMINDER_TIME", reminderTime);
							parameterBundle.putInt("VIBRATION", cursor.getInt(cursor.getColumnIndex("VIBRATION")));
							parameterBundle.putInt("NOTIFICATIONS", cursor.getInt(cursor.getColumnIndex("NOTIFICATIONS")));
							parameterBundle.putInt("VOLUME", cursor.getInt(cursor.getColumnIndex("VOLUME")));
							parameterBundle.putInt("RUNNING_CALL", cursor.getInt(cursor.getColumnIndex("RUNNING_CALL")));
							parameterBundle.putInt("RUNNING_PLAYER", cursor.getInt(cursor.getColumnIndex("RUNNING_PLAYER")));
							parameterBundle.putInt("SILENT_DEVICE", cursor.getInt(cursor.getColumnIndex("SILENT_DEVICE")));
							int showPopupBundle = cursor.getInt(cursor.getColumnIndex("POPUP"));
							parameterBundle.putInt("POPUP", showPopupBundle);
							System.out.println("POPUP_MESSAGE ==> " + cursor.getString(cursor.getColumnIndex("POPUP_MESSAGE")));
							parameterBundle.putString("POPUP_MESSAGE", cursor.getString(cursor.getColumnIndex("POPUP_MESSAGE")));
							parameterBundle.putString("TONE_NAME", cursor.getString(cursor.getColumnIndex("TONE_NAME")));
							parameterBundle.putString("TONE_PATH", cursor.getString(cursor.getColumnIndex("TONE_PATH")));
							parameterBundle.putString("IMAGE_PATH", cursor.getString(cursor.getColumnIndex("IMAGE_PATH")));
							if (cursor != null) {
								cursor.close();
							}
							// These three flags are read back from the bundle because the cursor
							// is already closed at this point.
							int runningCallBundle = parameterBundle.getInt("RUNNING_CALL");
							int runningPlayerBundle = parameterBundle.getInt("RUNNING_PLAYER");
							int silentDeviceBundle = parameterBundle.getInt("SILENT_DEVICE");
							// A 0 in RUNNING_CALL, RUNNING_PLAYER or SILENT_DEVICE means that
							// device state blocks sound and popup. For example, with
							// RUNNING_PLAYER = 0 and music playing this takes the notification
							// branch, while RUNNING_PLAYER = 1 in the same state falls through to
							// the popup or player.
							if ((runningCallBundle == 0 && Info.isCallRunning == 1) || (runningPlayerBundle == 0 && audioManager.isMusicActive()) || (silentDeviceBundle == 0 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) || (silentDeviceBundle == 0 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)) {
								if (parameterBundle.getInt("NOTIFICATIONS") == 1) {
									UtilityReminder.generateAndShowNotification(mContext, reminderId, timerId, parameterBundle.getString("POPUP_MESSAGE"));
								}
							} else if (showPopupBundle == 1) {
								Intent dialogIntent = new Intent(mContext, ReminderDialogPopUp.class);
								dialogIntent.putExtras(parameterBundle);
								// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
								// receiver context, which has no task of its own.
								dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(dialogIntent);
							} else {
								// Playback runs on its own thread, so onReceive does not wait for
								// the tone or vibration.
								MediaPlayerNotificationGeneratorRunner playerRunnable = new MediaPlayerNotificationGeneratorRunner(mContext, parameterBundle);
								Thread myThread = new Thread(playerRunnable);
								myThread.start();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}
			// The database is closed only after the cursor, on every path that reaches this point.
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
