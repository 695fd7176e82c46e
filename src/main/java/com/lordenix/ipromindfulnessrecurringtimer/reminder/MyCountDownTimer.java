/*
 * A CountDownTimer that pauses and restarts vibration on each tick, and on finish releases the
 * player, restores the alarm and notification volumes and stops vibrating. It reads the same
 * listObjs slots that MediaPlayerNotificationGeneratorRunner fills: 0 AudioManager, 1 and 3
 * original volumes, 2 Vibrator, 4 vibrate flag.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Vibrator;

import java.util.List;

public class MyCountDownTimer extends CountDownTimer {


    Context mContext = null;
    long tempMillisInFuture = 0, tempCountDownInterval = 0;
    MediaPlayer mMediaPlayer = null;
    Vibrator mVibratorObj = null;
    List<Object> mlistObjs = null;
    int isVibratingOn = 0;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, MediaPlayer mMediaPlayer, Context mContext, List<Object> mlistObjs) {
        super(millisInFuture, countDownInterval);

        this.mMediaPlayer = mMediaPlayer;
        this.mContext = mContext;
        this.mlistObjs = mlistObjs;

        try{
            tempMillisInFuture = millisInFuture;
            tempCountDownInterval = countDownInterval;

            // Takes the Vibrator from index 2 and the vibrate flag from index 4.
            if(mlistObjs != null)
            {
                mVibratorObj = (Vibrator) mlistObjs.get(2);
                // The cast unboxes the Integer in slot 4; a wrong type or a short list throws, the
                // catch absorbs it, and vibration stays off.
                isVibratingOn = (int)mlistObjs.get(4);

            }
        }catch(Exception e){e.printStackTrace();}

    }


    @Override
    public void onFinish() {
        try{
            if(mMediaPlayer != null){
                try{
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                }catch (Exception e){
                    mMediaPlayer.release();
                }
            }
            // With no list, the volumes are left as they are and the vibrator is not cancelled
            // here.
            if(mlistObjs != null) {
                //setting the volume of alarm and notification to original volume
                ((AudioManager)mlistObjs.get(0)).setStreamVolume(AudioManager.STREAM_ALARM, (int)mlistObjs.get(1), 0);
                ((AudioManager)mlistObjs.get(0)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int)mlistObjs.get(3), 0);

                mVibratorObj.cancel();
            }
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // onTick runs on the thread whose Looper created the timer, and the two one-second sleeps
        // block that thread for two seconds on every tick.
        try{
            if(mVibratorObj != null && isVibratingOn == 1){
                Thread.sleep(1000);
                mVibratorObj.cancel();
                Thread.sleep(1000);
                // Vibrates for the whole remaining time; the next tick or onFinish cancels it.
                mVibratorObj.vibrate(millisUntilFinished);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
