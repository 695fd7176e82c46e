package com.lordenix.ipromindfulnessrecurringtimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;

// Re-registers the date change broadcaster whenever this receiver is triggered
public class DateChangeReceiver extends BroadcastReceiver {

	/**
	 * The context and intent contents are ignored; every delivery makes the same call again.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Utility.setDateChangeBroadcaster(context);
	}
}
