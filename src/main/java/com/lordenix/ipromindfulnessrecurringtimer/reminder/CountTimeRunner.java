/*
 * Counts down an alarm's playing time on its own thread, then releases the media player and
 * vibrator and restores the alarm and notification volumes. The length comes from the
 * MediaPlayer's duration when a player is given, and otherwise from the passed millisecond count.
 * Each pass sleeps one second, or two with vibration, then checks the shared
 * Info.isNeedToStopAlarm flag; stopPlayerActivities sets that flag to end the loop early, and the
 * loop clears it when it stops. listObjs must hold the original alarm volume as an Integer at
 * index 1 and the notification volume at index 3.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.lordenix.ipromindfulnessrecurringtimer.helper.Info;

import java.util.List;

public class CountTimeRunner implements Runnable {

    /**
     * vibrate must be exactly 1 for the vibration pattern to run; any other value only counts
     * seconds.
     */
    int durationInMilliSeconds  = 0, vibrate = 0;
    List<Object> listObjs;
    MediaPlayer mMediaPlayer;
    Vibrator vibratorObj = null;
    AudioManager audioManager;


    public CountTimeRunner(){}

    public CountTimeRunner(List<Object> listObjs, AudioManager audioManager, MediaPlayer mMediaPlayer, Vibrator vibratorObj, int durationInMilliSeconds, int vibrate){

        this.listObjs = listObjs;
        this.audioManager = audioManager;
        this.mMediaPlayer = mMediaPlayer;
        this.durationInMilliSeconds = durationInMilliSeconds;
        this.vibrate = vibrate;
        this.vibratorObj = vibratorObj;
    }


    public void run() {
        int milliSecondsRemaining = 0;
        if(mMediaPlayer != null){
            milliSecondsRemaining = mMediaPlayer.getDuration();
        }else{
            milliSecondsRemaining = durationInMilliSeconds;
        }


        // Worked example: a 7000 ms tone with vibration goes 7000, 5000, 3000, 1000, -1000, so
        // there are four passes and the loop takes about eight seconds; without vibration, the
        // same tone takes seven one-second passes.
        try {
            // run the loop till time remaining is greater than zero
            while(milliSecondsRemaining > 0){
                try {
                    // with vibration on, pause and restart the vibration every two seconds
                    if(vibratorObj != null && vibrate == 1) {
                        Thread.sleep(1000);
                        vibratorObj.cancel();
                        Thread.sleep(1000);
                        // Starts a vibration lasting the whole remaining time, which the next pass
                        // cancels after one second, so the device buzzes for one second and rests
                        // for one.
                        vibratorObj.vibrate(milliSecondsRemaining);
                        milliSecondsRemaining -= 2000;

                        // The flag is only read after the sleeps, so a stop request alone can take
                        // up to two seconds to be noticed; an interrupt ends the loop sooner
                        // through the catch below.
                        if(Info.isNeedToStopAlarm){
                            Info.isNeedToStopAlarm = false;
                            break;
                        }

                    }else{
                        Thread.sleep(1000);
                        milliSecondsRemaining -= 1000;

                        if(Info.isNeedToStopAlarm){
                            Info.isNeedToStopAlarm = false;
                            break;
                        }
                    }
                }catch (InterruptedException e) {
                    // An interrupt, as sent by stopPlayerActivities, zeroes the remaining time so
                    // the loop exits and cleanup still runs.
                    Info.isNeedToStopAlarm = false;
                    milliSecondsRemaining = 0;
                    e.printStackTrace();
                }
            }

            // Clearing the flag here keeps a stale stop request from ending the next alarm's
            // countdown as soon as it starts.
            Info.isNeedToStopAlarm = false;


            //release the resources of mediaplayer and vibrator
            if(mMediaPlayer != null){
                try{
                    // If reset throws, the catch still calls release so the player's native
                    // resources are freed.
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                }catch (Exception e){
                    e.printStackTrace();
                    mMediaPlayer.release();
                }
            }

            if(vibratorObj != null)
                vibratorObj.cancel();

        }catch (Exception e) {
            e.printStackTrace();
            //set the volume of alarm and notification to original volume
            try {
                // Restores volumes if anything in the countdown or cleanup threw; the block below
                // sets them again, so the final volumes match the originals on both paths.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (Integer) listObjs.get(1), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (Integer) listObjs.get(3), 0);
            }catch(Exception e1){
                e1.printStackTrace();
            }

        }
        // Runs on every path, normal or failed, so the streams always end at the volumes saved
        // before the alert began.
        try {
            //setting again to the original volume
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (Integer)listObjs.get(1), 0);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (Integer)listObjs.get(3), 0);


        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
