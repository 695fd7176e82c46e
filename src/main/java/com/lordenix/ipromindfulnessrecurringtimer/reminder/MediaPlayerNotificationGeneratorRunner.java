/*
 * Plays one reminder's alert. It reads the settings from a Bundle, saves the current volumes, sets
 * the alarm volume, starts the tone on a MediaPlayer, optionally posts a notification, and hands
 * the player and vibrator to a CountTimeRunner thread that later restores the volumes. listObjs
 * carries state to that thread in fixed slots: 0 AudioManager, 1 original alarm volume, 2
 * Vibrator, 3 original notification volume, 4 vibrate flag. When POPUP is 1, a second thread waits
 * out the tone and calls stopPlayerActivities, which ends the count thread and finishes the
 * context; that context must then be an Activity. Each stage catches its own exceptions, so a
 * failure in one still lets the later stages run.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaPlayerNotificationGeneratorRunner implements Runnable {

    Context mContext = null;
    Bundle bundle = null;

    MediaPlayer mMediaPlayer;
    Vibrator vibratorObj = null;

    Ringtone ringTone = null;
    /**
     * An empty Uri here means the built-in tone is chosen by name further down.
     */
    Uri tonePathURI = Uri.parse("");

    int duration = 0, volume = 0, notificationVolume = 0, originalVolume = 0, originalNotificationVolume = 0, vibrate = 0,
            notification = 1, durationInMilliSeconds = 0, vibrationBundle = 0, notificationBundle = 1, volumeBundle = 0, isPopupBundle = 1;

    String toneNameBundle = "", tonePathBundle = "";
    String reminderId = "", timerId = "", reminderTime = "";
    AudioManager audioManager;
    Thread myThread;

    public MediaPlayerNotificationGeneratorRunner(){}

    public MediaPlayerNotificationGeneratorRunner(Context context, Bundle bundle){
        this.mContext = context;
        this.bundle = bundle;
    }


    public void run() {
        try {
            // getString returns null for a missing key; a missing TONE_PATH makes the equals check
            // below throw, and the outer catch skips the tone and notification, though the count
            // thread still starts.
            reminderId = bundle.getString("REMINDER_ID");
            timerId = bundle.getString("TIMER_ID");
            reminderTime = bundle.getString("REMINDER_TIME");
            vibrationBundle = bundle.getInt("VIBRATION");
            notificationBundle = bundle.getInt("NOTIFICATIONS");
            volumeBundle = bundle.getInt("VOLUME");
            isPopupBundle = bundle.getInt("POPUP");


            toneNameBundle = bundle.getString("TONE_NAME");
            tonePathBundle = bundle.getString("TONE_PATH");

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Object> listObjs = new ArrayList<Object>();
        try {
            // Get instance of Vibrator and current volumes of alarm and notification
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // The originals are read before any volume is changed, so CountTimeRunner can put them
            // back afterwards.
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            originalNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            vibratorObj = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            volume = originalVolume;
            notificationVolume = originalNotificationVolume;

            // The order of these adds fixes the slot indices that CountTimeRunner and
            // MyCountDownTimer read by position.
            listObjs.clear();
            listObjs.add(audioManager);
            listObjs.add(originalVolume);
            listObjs.add(vibratorObj);
            listObjs.add(originalNotificationVolume);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // duration is reset to 0, so durationInMilliSeconds comes out as 5000 on both
            // branches; for example, a custom tone path still gives a 5000 ms countdown when there
            // is no player.
            duration = 0;
            volume = volumeBundle;
            notificationVolume = volumeBundle;
            vibrate = vibrationBundle;
            notification = notificationBundle;

            listObjs.add(vibrate);

            // Worked cases: a missing tone path leaves the Uri empty and selects a built-in tone;
            // a set path becomes the player's data source.
            if (tonePathBundle.equals("")) {
                durationInMilliSeconds = 5000;
            } else {
                tonePathURI = Uri.parse(tonePathBundle);
                if (duration != 0) {
                    durationInMilliSeconds = duration * 1000;
                } else {
                    durationInMilliSeconds = 5000;
                }
            }
            Resources resources = mContext.getResources();
            //setting the volume
            try {
                // The VOLUME extra is written directly as the alarm stream's volume index, and
                // only the alarm stream is changed here.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);

                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.reset();
                if (!TextUtils.isEmpty(tonePathURI.toString())) {
                    ringTone = RingtoneManager.getRingtone(mContext, tonePathURI);
                    mMediaPlayer.setDataSource(mContext, tonePathURI);
                } else {
                    // The tone's position in the name array indexes Info.predefined_tone_drawable,
                    // so both arrays must list tones in the same order; an unknown name gives
                    // index -1, the lookup throws, and the catch below leaves no tone playing.
                    List<String> names = Arrays.asList(resources.getStringArray(R.array.predefined_icon_drawable_names_array));
                    AssetFileDescriptor afd = resources.openRawResourceFd(Info.predefined_tone_drawable[names.indexOf(toneNameBundle)]);
                    mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    // Closed once setDataSource has been given the descriptor, offset and length.
                    afd.close();
                }
                // The stream type is set before prepare, so the tone plays on the alarm stream
                // whose volume was just set.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

            } catch (Exception e) {
                e.printStackTrace();
            }


            // send the notification
            if (notification == 1)
                UtilityReminder.generateAndShowNotification(mContext, reminderId, timerId, bundle.getString("POPUP_MESSAGE"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Cleared before the count thread starts, so a stop request left over from an earlier
            // alert cannot end this one immediately.
            Info.isNeedToStopAlarm = false;
            CountTimeRunner ctr = new CountTimeRunner(listObjs, audioManager, mMediaPlayer, vibratorObj, durationInMilliSeconds, vibrate);
            myThread = new Thread(ctr);
            myThread.start();



            // The popup timer starts only when POPUP is exactly 1; otherwise nothing here calls
            // stopPlayerActivities.
            if(isPopupBundle == 1)
                new Thread(new TimerToClosePopupDialog()).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits at least five seconds, or the tone's full length if that is longer, then stops
     * playback and finishes the Activity; for example, a 3000 ms tone waits 5000 ms, and an 8000
     * ms tone waits 8000 ms.
     */
    class TimerToClosePopupDialog implements Runnable {
        int stopafter = 0;
        public void run() {
            try{
               if(mMediaPlayer!= null) {
                   if(mMediaPlayer.getDuration() < 5000){
                       stopafter = 5000;
                   }else{
                       stopafter = mMediaPlayer.getDuration();
                   }
               }else{
                   stopafter = durationInMilliSeconds;
               }
            }catch(Exception e){e.printStackTrace();}

            try{
                // Counts down in one-second sleeps, so the wait is rounded up to a whole number of
                // seconds.
                while(stopafter >0) {
                    Thread.sleep(1000);
                    stopafter-=1000;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            stopPlayerActivities(true);
        }
    }

    /**
     * The order is: release the player, raise the stop flag, interrupt the count thread so it
     * restores the volumes, cancel vibration, and optionally finish the Activity. If mContext is
     * not an Activity, the cast throws and the outer catch absorbs it after the other steps have
     * already run.
     */
    public void stopPlayerActivities(boolean isNeedToFinishActivity){
        try{
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                } catch (Exception e) {
                    mMediaPlayer.release();
                }
            }

            Info.isNeedToStopAlarm = true;
            try{
                if(myThread != null)
                    myThread.interrupt();
            }catch(Exception e){
                e.printStackTrace();
            }

            if (vibratorObj != null) vibratorObj.cancel();
            if(isNeedToFinishActivity)
                ((Activity)mContext).finish();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
