/*
 * Tracks whether a phone call is in progress by setting the shared Info.isCallRunning flag to 1
 * while a call is ringing or off-hook, and back to 0 when the line goes idle.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lordenix.ipromindfulnessrecurringtimer.helper.Info;

public class CustomPhoneStateListener extends PhoneStateListener {

    Context context = null;

    public CustomPhoneStateListener(Context context){
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // A ringing call and an answered call are treated alike; any other state value leaves the
        // flag as it was.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                try{
                    Info.isCallRunning = 1;
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                try{
                    Info.isCallRunning = 1;
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                try{
                    Info.isCallRunning = 0;
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }


}
