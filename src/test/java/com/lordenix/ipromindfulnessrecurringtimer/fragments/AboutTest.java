/*
 * Two tests. The first drives the About tab: database export, the mail options dialog, sharing and
 * the store links, then repeats a store link and a mail option with no activity able to take
 * implicit Intents and checks the toasts shown. The second covers the card fragment, the date
 * picker dialog and the OK/Cancel confirmation from Utility.
 */
package com.lordenix.ipromindfulnessrecurringtimer.fragments;

import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.start;
import static com.lordenix.ipromindfulnessrecurringtimer.AppTesting.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.SuperAwesomeCardFragment;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;
import com.lordenix.ipromindfulnessrecurringtimer.pickers.DatePickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutTabExportsMailsSharesAndOpensTheStore() throws Exception {
        MainActivity activity = start().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the pager create the About page before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.5", text(activity, R.id.lblAppVersion));

        activity.findViewById(R.id.lblExportDB).performClick();
        File export = new File(activity.getExternalFilesDir(null), "timer.db");
        // Checked right after the click with no idle, so the export must finish inside the click;
        // the byte comparison shows an exact copy of timer.db.
        assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("timer.db").toPath()), Files.readAllBytes(export.toPath()));

        activity.findViewById(R.id.btnSendUs).performClick();
        // The options of the send dialog sit in its android.R.id.list; there are three.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.list);
        assertEquals(3, options.getAdapter().getCount());
        // Position 2, the third option, starts the suggestions mail checked below.
        options.performItemClick(null, 2, 2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Suggestions [for Interval Timer Free ]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the device's API level line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("OS API Level\t: 35"));

        activity.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser; the text Intent itself travels in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("\"Interval Timer\" " + activity.getString(R.string.subject_in_share), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text/plain", share.getType());

        // Each store image starts an ACTION_VIEW Intent to a store details URI.
        for (int store : new int[]{R.id.imgGooglePlayHabit, R.id.imgGooglePlayToDoWidget, R.id.imgGooglePlayRemember}) {
            activity.findViewById(store).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("market://details?id="));
        }

        // No app to take the Intents: each says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.imgGooglePlayHabit).performClick();
        assertEquals(activity.getString(R.string.toast_unable_market_place), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnSendUs).performClick();
        options = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.list);
        // Position 0, the first option, reaches the no-app toast.
        options.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.toast_no_app_to_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardDatePickerAndConfirmationScreens() {
        MainActivity activity = start().get();
        // Position 2 shows "CARD 3", so the card number is the position plus one.
        SuperAwesomeCardFragment cardFragment = SuperAwesomeCardFragment.newInstance(2);
        // commitNow creates the fragment's view at once, so getView is not null below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cardFragment).commitNow();
        TextView card = (TextView) ((ViewGroup) cardFragment.getView()).getChildAt(0);
        assertEquals("CARD 3", card.getText().toString());
        assertEquals(R.drawable.background_card, shadowOf(card.getBackground()).getCreatedFromResId());

        new DatePickerFragment().show(activity.getSupportFragmentManager(), "date");
        // show is posted, so the dialog exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the current date.
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), date.getDatePicker().getYear());
        assertEquals(today.get(Calendar.MONTH), date.getDatePicker().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), date.getDatePicker().getDayOfMonth());

        AtomicBoolean confirmed = new AtomicBoolean();
        Utility.showMessageOKCancel("Stop the timer?", (dialog, which) -> confirmed.set(true), activity);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Stop the timer?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirmed.get());
        assertFalse(ask.isShowing());

        // Reuses the flag, still false from the Cancel step, so only OK can set it.
        Utility.showMessageOKCancel("Stop the timer?", (dialog, which) -> confirmed.set(true), activity);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed.get());
    }
}
