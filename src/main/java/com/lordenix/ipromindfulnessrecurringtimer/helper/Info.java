package com.lordenix.ipromindfulnessrecurringtimer.helper;

import com.lordenix.ipromindfulnessrecurringtimer.R;

/**
 * State shared by the reminder classes, and the predefined tones.
 */
public class Info {
    /**
     * 1 while a call rings or is active, as CustomPhoneStateListener reports it.
     */
    public static int isCallRunning = 0;
    /**
     * Set to end a running CountTimeRunner early.
     */
    public static boolean isNeedToStopAlarm = false;
    /**
     * Raw tone ids in the order of R.array.predefined_icon_drawable_names_array.
     */
    public static int[] predefined_tone_drawable = {R.raw.tone_bell, R.raw.tone_chime, R.raw.tone_beep};
}
