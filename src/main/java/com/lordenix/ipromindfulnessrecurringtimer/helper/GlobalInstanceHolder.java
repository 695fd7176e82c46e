package com.lordenix.ipromindfulnessrecurringtimer.helper;

import android.graphics.Typeface;

/**
 * The fonts every screen applies; no font file is named, so the platform's default ones.
 */
public class GlobalInstanceHolder {
    public static Typeface fontTypeNormal = Typeface.DEFAULT;
    public static Typeface fontTypeBold = Typeface.DEFAULT_BOLD;
}
