/*
 * Tests ReminderBroadcastReceiver end to end. Firing it should play the tone, vibrate, post a
 * notification and set the next alarm. It is silenced during a call, while music plays or with a
 * silent ringer, each only when its switch is off. The notification's two actions go through
 * NotificationClickActivity, and a separate DateChangeReceiver alarm is set for midnight. Each
 * test starts with the alarm stream at 2, the notification stream at 3 and a stored volume of 6,
 * so reading 6 means the tone played and 2 and 3 again mean it finished. All three silencing
 * switches start at 1, so nothing is silenced until a test turns one off.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.alarmTo;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.await;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.context;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.field;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.fire;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.setRow;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    AudioManager audio;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener and the call flag are static and outlive a test, so they are reset before
        // each one.
        ReminderBroadcastReceiver.phoneStateListener = null;
        Info.isCallRunning = 0;
        audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
        setRow("TIMER", 1, "POPUP", 0, "VIBRATION", 0, "NOTIFICATIONS", 1, "VOLUME", 6,
                "RUNNING_CALL", 1, "RUNNING_PLAYER", 1, "SILENT_DEVICE", 1);
        // Sets the reminder alarm up front, which the helper silenced() relies on when it waits
        // for the next one.
        UtilityReminder.synchronizedCancelSetAlarm(context(), "", "");
    }

    /**
     * Static so that PopupReminderTest can count notifications with it too.
     */
    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * True once both streams are back at their starting values of 2 and 3.
     */
    boolean restored() {
        return audio.getStreamVolume(AudioManager.STREAM_ALARM) == 2 && audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 3;
    }

    @Test
    public void reminderPlaysVibratesNotifiesAndSetsTheNextAlarm() throws Exception {
        setRow("VIBRATION", 1);
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        fire(ReminderBroadcastReceiver.class);

        // The stream first rises from 2 to the saved 6, then the vibration is restarted for the
        // 1000 ms tone.
        await(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 6);
        // CountTimeRunner restarts the vibration for the time left, 1000 ms of this tone.
        await(() -> shadowOf(vibrator).getMilliseconds() == 1000);
        await(() -> notifications().size() == 1);
        Notification notification = notifications().getAllNotifications().get(0);
        // The action order matters: actions[0] is "Off" and actions[1] is "Open", and the last
        // test sends them by index.
        assertEquals("Interval Timer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Next timer at "));
        assertEquals("Off", notification.actions[0].title.toString());
        assertEquals("Open", notification.actions[1].title.toString());

        await(() -> restored() && !shadowOf(vibrator).isVibrating());
        await(() -> alarmTo(ReminderBroadcastReceiver.class) != null);
    }

    @Test
    public void stoppedTimerOnlySetsTheNextAlarm() throws Exception {
        // With TIMER 0, only the next alarm is set. The 300 ms sleep gives any background work
        // time to post or change volume before the test asserts that nothing did.
        setRow("TIMER", 0);
        fire(ReminderBroadcastReceiver.class);
        await(() -> alarmTo(ReminderBroadcastReceiver.class) != null);
        Thread.sleep(300);
        assertEquals(0, notifications().size());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    /** Fires a reminder and tells whether it only notified (silenced) or played its tone. */
    boolean silenced() throws Exception {
        // Waits until the previous reminder is over (next alarm set, volumes back) and clears its
        // notification, so a count of 1 afterwards belongs to this firing. If the notification is
        // already there right after fire, the volume is checked after 300 ms: still 2 means no
        // tone, so silenced. Otherwise it waits for the played path, volume 6 plus notification,
        // and returns false.
        await(() -> alarmTo(ReminderBroadcastReceiver.class) != null && restored());
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fire(ReminderBroadcastReceiver.class);
        if (notifications().size() == 1) {
            Thread.sleep(300);
            return audio.getStreamVolume(AudioManager.STREAM_ALARM) == 2;
        }
        await(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 6 && notifications().size() == 1);
        return false;
    }

    @Test
    public void callMusicAndSilentPhoneSilenceOnlyWhenTheirSwitchIsOff() throws Exception {
        // A ringing call with RUNNING_CALL 0 silences the reminder, and the listener the receiver
        // set up records it as Info.isCallRunning 1. With the switch at 1 the tone plays despite
        // the call, and going idle resets the flag to 0.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        setRow("RUNNING_CALL", 0);
        assertTrue("ringing call", silenced());
        assertEquals(1, Info.isCallRunning);
        setRow("RUNNING_CALL", 1);
        assertTrue(!silenced());
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(0, Info.isCallRunning);

        // Active music silences the reminder only while RUNNING_PLAYER is 0.
        shadowOf(audio).setIsMusicActive(true);
        setRow("RUNNING_PLAYER", 0);
        assertTrue("music", silenced());
        setRow("RUNNING_PLAYER", 1);
        assertTrue(!silenced());
        shadowOf(audio).setIsMusicActive(false);

        // Silent and vibrate ringer modes each silence the reminder when SILENT_DEVICE is 0. The
        // normal ringer below plays even with the switch off.
        for (int mode : new int[]{AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            audio.setRingerMode(mode);
            setRow("SILENT_DEVICE", 0);
            assertTrue("ringer mode " + mode, silenced());
            setRow("SILENT_DEVICE", 1);
            assertTrue(!silenced());
        }
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        setRow("SILENT_DEVICE", 0);
        assertTrue("normal ringer", !silenced());
    }

    @Test
    public void notificationOffStopsTheTimerAndOpenBringsUpTheApp() throws Exception {
        // Music with RUNNING_PLAYER 0 takes the silenced path, which posts the notification the
        // actions are sent from.
        shadowOf(audio).setIsMusicActive(true);
        setRow("RUNNING_PLAYER", 0);
        fire(ReminderBroadcastReceiver.class);
        await(() -> alarmTo(ReminderBroadcastReceiver.class) != null);
        Application app = (Application) context();

        // Sending "Off" starts NotificationClickActivity; once it is set up, TIMER reads "0", the
        // reminder alarm is gone and the notification is removed.
        notifications().getAllNotifications().get(0).actions[0].actionIntent.send();
        Robolectric.buildActivity(NotificationClickActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("0", field("TIMER"));
        assertNull(alarmTo(ReminderBroadcastReceiver.class));
        assertEquals(0, notifications().size());

        // Turns the timer back on and sets the alarm again so the next firing posts a fresh
        // notification for "Open".
        setRow("TIMER", 1);
        UtilityReminder.synchronizedCancelSetAlarm(context(), "", "");
        fire(ReminderBroadcastReceiver.class);
        notifications().getAllNotifications().get(0).actions[1].actionIntent.send();
        Activity click = Robolectric.buildActivity(NotificationClickActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(0, notifications().size());
        Intent opened = shadowOf(click).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // "Open" removes the notification and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP
        // among its flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void startSetsTheMidnightAlarmWhichSetsTheNextOne() throws Exception {
        // Starting MainActivity sets the DateChangeReceiver alarm. Its expected trigger is
        // tomorrow at 00:00:00 local time. MILLISECOND is not cleared, so the expected value can
        // be up to 999 ms off, and the 2000 ms delta covers that plus the time the test takes.
        start();
        await(() -> alarmTo(DateChangeReceiver.class) != null);
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarmTo(DateChangeReceiver.class).triggerAtTime, 2000);

        // Firing the midnight receiver must set its next alarm again.
        fire(DateChangeReceiver.class);
        await(() -> alarmTo(DateChangeReceiver.class) != null);
        assertNotNull(alarmTo(DateChangeReceiver.class));
    }
}
