/*
 * On any broadcast it receives, it passes the context to Utility.setDateChangeBroadcaster, without
 * checking the intent's action.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;

public class DateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Utility.setDateChangeBroadcaster(context);
    }
}
