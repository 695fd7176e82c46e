/*
 * Shows a Toast with the given text and duration using the context passed in.
 */
package com.lordenix.ipromindfulnessrecurringtimer.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastMessage {
    Context context;

    public ToastMessage(Context context) {
        this.context = context;
    }

    public void showToastMsg(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
