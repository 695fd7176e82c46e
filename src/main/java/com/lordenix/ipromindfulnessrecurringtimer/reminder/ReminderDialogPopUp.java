/*
 * Shows the reminder as a popup over the lock screen with the stored message and image, and starts
 * the tone and vibration player on a new thread as soon as it is created. The player is stopped
 * through dismissReminderPopup on Back or on either volume key, and again in onDestroy.
 * isNeedToFinish decides whether a dismissal also closes the activity. The volume keys clear it,
 * so they pass false to the player and leave the popup open, and it is then set back to true.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;

public class ReminderDialogPopUp extends Activity {
	MediaPlayerNotificationGeneratorRunner playerRunnable;
	Context mContext;
	int phoneStateBundle = 0;
	boolean isNeedToFinish = true;
	String popupMessageBundle = "";
	String imagePathBundle = "";
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			try {
				// getExtras returns null when the activity is launched without extras; the
				// exception that follows leads to finish().
				bundle = getIntent().getExtras();
				popupMessageBundle = bundle.getString("POPUP_MESSAGE");
				imagePathBundle = bundle.getString("IMAGE_PATH");
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			mContext = this;
			// requestWindowFeature must run before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_reminder_popup);

			try {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final ImageView imgViewPopup = findViewById(R.id.imgPopupImage);
			TextView txtViewPopup = findViewById(R.id.lblPopupMessage);
			// An empty message hides the text view entirely instead of showing a blank line.
			if (popupMessageBundle.equals("")) {
				txtViewPopup.setVisibility(View.GONE);
			} else {
				txtViewPopup.setText(popupMessageBundle);
			}

			Utility.setSelectedPopupImage(imgViewPopup, imagePathBundle);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Touches outside the dialog do not close it; the call exists only from Honeycomb
				// on.
				setFinishOnTouchOutside(false);
			}
			try {
				// SHOW_WHEN_LOCKED lets the popup appear above the keyguard without unlocking.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The same extras bundle that came from the receiver configures the player.
			playerRunnable = new MediaPlayerNotificationGeneratorRunner(mContext, bundle);
			Thread myThread = new Thread(playerRunnable);
			myThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		dismissReminderPopup();
		// The player is stopped first; super.onBackPressed then finishes the activity.
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				isNeedToFinish = false;
				dismissReminderPopup();
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				isNeedToFinish = false;
				dismissReminderPopup();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The key is still passed to super, so the volume keys keep their normal handling after
		// silencing the reminder.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops tone and vibration when the popup goes without Back, e.g. rebuilt on a rotation.
		if (playerRunnable != null)
			playerRunnable.stopPlayerActivities(false);
		super.onDestroy();
	}

	public void dismissReminderPopup() {
		// No player exists when the set-up in onCreate failed before starting it.
		if (playerRunnable != null)
			playerRunnable.stopPlayerActivities(isNeedToFinish);
		if (isNeedToFinish) {
			finish();
		} else {
			isNeedToFinish = true;
		}
	}
}
