/*
 * Exercises the tone settings in GeneralFragment: the tone list dialog, the preview button and the
 * volume seek bar. Each test sets the alarm and notification stream volumes before starting the
 * activity, so a raised preview volume and its later restoring can be compared with known numbers.
 * Every media source is made to last 1000 ms, so a preview ends by itself once the main looper is
 * run past that. Player state is read from the fragment's mMediaPlayer and vibration from the
 * shadow vibrator.
 */
package com.lordenix.ipromindfulnessrecurringtimer.fragments;

import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.context;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.field;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.setRow;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToneTest {

    MainActivity activity;
    GeneralFragment general;
    AudioManager audioManager;

    @Before
    public void setUp() {
        // Gives every data source a 1000 ms duration and no preparation delay, so previews start
        // at once and end after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Volumes are set before start() so the fragment sees them when it is created. The loop keeps
     * the last GeneralFragment found; if there is none, general stays null and playerState then
     * throws.
     */
    private void open(int alarmVolume, int notificationVolume) {
        audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolume, 0);
        activity = start().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GeneralFragment) {
                general = (GeneralFragment) fragment;
            }
        }
    }

    /**
     * Reports END once the fragment has released its player.
     */
    private State playerState() {
        return shadowOf(general.mMediaPlayer).getState();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void toneListPreviewsChoosesAndCloses() {
        open(2, 3);
        // Tapping the tone label opens a dialog with a ListView. populateItems makes the adapter
        // build its rows, so getChildAt works without a layout pass.
        activity.findViewById(R.id.lblRingToneValue).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lstIcons);
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        String[] names = activity.getResources().getStringArray(R.array.predefined_icon_drawable_names_array);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.lblIconName)).getText().toString());
        }

        // The play icon in row 2 only previews: the player starts, but TONE_NAME still reads
        // "Bell".
        list.getChildAt(2).findViewById(R.id.imgPlay).performClick();
        assertEquals(State.STARTED, playerState());
        assertEquals("Bell", field("TONE_NAME"));

        // Tapping the row itself picks the tone. Idling the main looper runs the queued work that
        // saves it, updates the label and closes the dialog. Picking "Beep" leaves TONE_PATH
        // empty.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beep", field("TONE_NAME"));
        assertEquals("", field("TONE_PATH"));
        assertEquals("Beep", ((TextView) activity.findViewById(R.id.lblRingToneValue)).getText().toString());
        assertFalse(dialog.isShowing());
        assertEquals("closing stops the preview", State.END, playerState());

        // Reopens the list and leaves it with the back icon, which closes the dialog without
        // picking.
        activity.findViewById(R.id.lblRingToneValue).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imgBackIcon).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void previewPlaysAtTheSavedVolumeThenRestores() {
        // The saved volume is 6 and the alarm stream starts at 2, so reading 6 proves the preview
        // raised the stream.
        setRow("VOLUME", 6, "VIBRATION", 1);
        open(2, 3);
        activity.findViewById(R.id.imgPlaySelectedRing).performClick();
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(State.STARTED, playerState());
        // The first vibration asks for 1500 ms; after the first tick it is restarted for the 1000
        // ms tone length.
        assertEquals(1500, vibrator().getMilliseconds());

        // The first tick restarts the vibration for the time left.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vibrator().isVibrating());
        assertEquals(1000, vibrator().getMilliseconds());

        // Running 1100 ms passes the 1000 ms tone: the player is released, vibration stops and
        // both streams go back to 2 and 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(State.END, playerState());
        assertFalse(vibrator().isVibrating());
        assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void noTickVibratesWithVibrationOff() {
        // The notification volume 1 stands beside the vibrate flag in the timer's list.
        setRow("VIBRATION", 0);
        open(2, 1);
        activity.findViewById(R.id.imgPlaySelectedRing).performClick();
        // One tick is enough for a vibrating preview to restart its vibration, so no vibration at
        // this point shows that the flag held.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, playerState());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void volumeBarSavesShowsAndPreviews() {
        open(2, 3);
        SeekBar volume = activity.findViewById(R.id.skbarVolume);
        // setProgress fires the change listener, which saves "4", shows it in the label and plays
        // a preview with the alarm stream at 4.
        volume.setProgress(4);
        assertEquals("4", field("VOLUME"));
        assertEquals("4", ((TextView) activity.findViewById(R.id.lblVolumeValue)).getText().toString());
        assertEquals(State.STARTED, playerState());
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

        // Progress 0 is still saved, but the player is released instead of started.
        volume.setProgress(0);
        assertEquals("0", field("VOLUME"));
        assertEquals("nothing plays at 0", State.END, playerState());
    }
}
