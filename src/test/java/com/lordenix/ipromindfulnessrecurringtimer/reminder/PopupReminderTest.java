/*
 * Fires ReminderBroadcastReceiver with the popup on and checks the ReminderDialogPopUp it starts:
 * message, default image, raised alarm volume, notification, and every way the popup stops. setUp
 * clears static state, sets the alarm stream to 2 and stores volume 6, so reaching 6 shows that
 * the tone played. firePopup is the shared path: set the alarm, fire the receiver, take the intent
 * it started, then build and set up the popup from that intent.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.await;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.context;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.fire;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.setRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupReminderTest {

    AudioManager audio;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // These statics live on between tests in the same JVM, so they are reset here to keep one
        // test's call state out of the next.
        ReminderBroadcastReceiver.phoneStateListener = null;
        Info.isCallRunning = 0;
        audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        // POPUP 1 makes the receiver start the popup, and VIBRATION 0 leaves the vibrator out of
        // these checks.
        setRow("TIMER", 1, "POPUP", 1, "VIBRATION", 0, "NOTIFICATIONS", 1, "VOLUME", 6, "POPUP_MESSAGE", "Breathe in");
    }

    /** Fires the reminder alarm and opens the popup it starts. */
    ActivityController<ReminderDialogPopUp> firePopup() throws Exception {
        // Sets the reminder alarm the same way ReminderTest.setUp does before firing.
        UtilityReminder.synchronizedCancelSetAlarm(context(), "", "");
        fire(ReminderBroadcastReceiver.class);
        // The popup is started from the application context, so its intent is read from the
        // application's shadow; setup() then creates, starts and resumes it with that intent.
        Intent started = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(ReminderDialogPopUp.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ReminderDialogPopUp.class, started).setup();
    }

    @Test
    public void popupShowsMessageAndImagePlaysAndClosesOnBackOrByItself() throws Exception {
        ReminderDialogPopUp popup = firePopup().get();
        TextView message = popup.findViewById(R.id.lblPopupMessage);
        assertEquals("Breathe in", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        ImageView image = popup.findViewById(R.id.imgPopupImage);
        // No image path is saved, so the 96 px default is shown.
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Volume and notification are polled because they are only expected some time after setup
        // returns.
        await(() -> audio.getStreamVolume(AudioManager.STREAM_ALARM) == 6);
        await(() -> ReminderTest.notifications().size() == 1);

        // A volume key stops the sound and keeps the popup.
        popup.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A volume-down key releases the player but does not finish the activity; Back does.
        assertEquals(State.END, shadowOf(popup.playerRunnable.mMediaPlayer).getState());
        assertFalse(popup.isFinishing());
        popup.onBackPressed();
        assertTrue(popup.isFinishing());

        // Left alone, it closes itself after the tone, at least 5 s.
        setRow("POPUP_MESSAGE", "");
        ReminderDialogPopUp second = firePopup().get();
        assertEquals(View.GONE, second.findViewById(R.id.lblPopupMessage).getVisibility());
        // The 4500 ms bound leaves slack below the 5 s minimum for timing noise.
        long opened = System.currentTimeMillis();
        await(second::isFinishing);
        assertTrue(System.currentTimeMillis() - opened >= 4500);
    }

    @Test
    public void popupRebuiltOrLeftWithoutItsMessageStopsItsSoundAndCloses() throws Exception {
        // A 5000 ms tone keeps the first popup playing long enough to be recreated mid-tone.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<ReminderDialogPopUp> controller = firePopup();
        ReminderDialogPopUp popup = controller.get();
        await(() -> popup.playerRunnable.mMediaPlayer != null && shadowOf(popup.playerRunnable.mMediaPlayer).getState() == State.STARTED);
        // A rotation rebuilds the popup: the first one's tone stops and only the new one plays.
        ReminderDialogPopUp rebuilt = controller.recreate().get();
        // Recreating finishes the first instance, and its player is already released.
        assertEquals(State.END, shadowOf(popup.playerRunnable.mMediaPlayer).getState());
        await(() -> rebuilt.playerRunnable.mMediaPlayer != null && shadowOf(rebuilt.playerRunnable.mMediaPlayer).getState() == State.STARTED);
        await(rebuilt::isFinishing);

        // Started without a message, its set-up fails before the player; Back still closes it.
        ReminderDialogPopUp bare = Robolectric.buildActivity(ReminderDialogPopUp.class,
                new Intent(context(), ReminderDialogPopUp.class).putExtra("IMAGE_PATH", "")).setup().get();
        // Even after a failed set-up, Back must finish the activity.
        bare.onBackPressed();
        assertTrue(bare.isFinishing());
    }
}
