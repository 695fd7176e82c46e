/*
 * Builds the general settings screen for the timer whose id is in MainActivity.timerId. It loads
 * that timer's TBL_GENERAL row into switches, labels and a volume seek bar, and writes later user
 * changes back to the same row, mostly through updateDBField. Turning the timer switch on or off
 * starts or cancels reminders through UtilityReminder, and changing the interval restarts them
 * while the timer is on. Tone previews go through playSelectedRingTone. That method raises the
 * alarm stream volume, plays the tone with a MediaPlayer, may vibrate, and hands the player and
 * the shared listObjs to a MyCountDownTimer. stopPreviouslyRunningMediaPlayer tears down the
 * previous preview before each new one and whenever the tone dialog closes.
 */
package com.lordenix.ipromindfulnessrecurringtimer.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.helper.DatabaseHelper;
import com.lordenix.ipromindfulnessrecurringtimer.helper.GlobalInstanceHolder;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Info;
import com.lordenix.ipromindfulnessrecurringtimer.helper.ToastMessage;
import com.lordenix.ipromindfulnessrecurringtimer.helper.Utility;
import com.lordenix.ipromindfulnessrecurringtimer.pickers.MyTimePickerDialog;
import com.lordenix.ipromindfulnessrecurringtimer.pickers.TimePicker;
import com.lordenix.ipromindfulnessrecurringtimer.pickers.TimePickerFragment;
import com.lordenix.ipromindfulnessrecurringtimer.reminder.MyCountDownTimer;
import com.lordenix.ipromindfulnessrecurringtimer.reminder.UtilityReminder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GeneralFragment extends Fragment {

    public GeneralFragment() {

    }

    FragmentManager fragmentManager;

    /**
     * Keeps the given manager in a field. The no-argument constructor leaves it null.
     */
    public GeneralFragment(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    Context context;
    LayoutInflater inflater;
    FragmentActivity fragmentActivity;
    Display display;
    /**
     * Gates every write made through updateDBField. It is false while the stored row is applied to
     * the views in onCreateView and true afterwards.
     */
    boolean isSwitchClicked = true;

    TextView lblVolumeValue, lblRingToneValue;
    Switch switchVibration;
    String toneName = "";

    /**
     * Tone display names read from resources. Entry i names the raw tone at
     * Info.predefined_tone_drawable[i], so both arrays must stay in the same order.
     */
    String[] predefined_tone_drawable_names;
    AudioManager audioManager;
    /**
     * Alarm and notification stream volumes captured when the view is created, before any preview
     * changes the alarm volume. They are passed to the count-down timer through listObjs.
     */
    int originalVolume = 0;
    int originalNotificationVolume = 0;
    /**
     * Alarm volume to use for previews, loaded from the VOLUME column and updated by the seek bar.
     * A value of zero makes playSelectedRingTone play nothing.
     */
    int volume = 0;
    Dialog dialogTone;
    /**
     * Rows for the tone dialog, each holding TONE_ID and TONE_NAME. The list is cleared and
     * rebuilt every time the dialog opens, and ToneListAdapter reads it by position.
     */
    List<HashMap<String, String>> toneList = new ArrayList<HashMap<String, String>>();
    Vibrator vibratorObj = null;
    /**
     * Positional argument list for MyCountDownTimer: 0 AudioManager, 1 original alarm volume, 2
     * Vibrator, 3 original notification volume, 4 vibration flag (1 or 0). Any reader depends on
     * these positions, so the order must not change.
     */
    List<Object> listObjs = new ArrayList<>();
    MyCountDownTimer timer = null;
    Ringtone ringTone = null;
    MediaPlayer mMediaPlayer;

    /**
     * Source of the selected tone. An empty URI means a built-in raw tone looked up by toneName,
     * and anything else is played from the URI itself.
     */
    Uri tonePathURI = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout, fills every control from the stored row, and only then attaches
        // listeners. Because of this order, setChecked and setProgress during loading cannot
        // trigger writes or previews. Any exception during setup is printed and the view is
        // returned as far as it got.
        View view = inflater.inflate(R.layout.fragment_general, container, false);
        this.inflater = inflater;
        context = getActivity();
        try {
            RelativeLayout rltMain = view.findViewById(R.id.rltFragmentGeneralMain);

            lblVolumeValue = view.findViewById(R.id.lblVolumeValue);
            lblRingToneValue = view.findViewById(R.id.lblRingToneValue);
            TextView lblTimer = view.findViewById(R.id.lblTimer);
            TextView lblStartTimeDigits = view.findViewById(R.id.lblStartTimeDigits);
            TextView lblStartTimeAmPm = view.findViewById(R.id.lblStartTimeAmPm);
            TextView lblEndTimeDigits = view.findViewById(R.id.lblEndTimeDigits);
            TextView lblEndTimeAmPm = view.findViewById(R.id.lblEndTimeAmPm);
            TextView lblIntervalValues = view.findViewById(R.id.lblIntervalValues);
            ImageView imgPlaySelectedRing = view.findViewById(R.id.imgPlaySelectedRing);
            Switch switchTimer = view.findViewById(R.id.switchTimer);
            switchVibration = view.findViewById(R.id.switchVibration);
            Switch switchNotification = view.findViewById(R.id.switchNotification);
            Switch switchCall = view.findViewById(R.id.switchCall);
            Switch switchPlayer = view.findViewById(R.id.switchPlayer);
            Switch switchSilentDevice = view.findViewById(R.id.switchSilentDevice);
            SeekBar skbarVolume = view.findViewById(R.id.skbarVolume);

            // The default display is kept for sizing the tone dialog later in
            // displayPredefindToneListDialog.
            display = getActivity().getWindowManager().getDefaultDisplay();
            predefined_tone_drawable_names = context.getResources().getStringArray(R.array.predefined_icon_drawable_names_array);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Preserving original alarm and notification volume values
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            originalNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            vibratorObj = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Make list of objects to be passed in count-down timer's constructor...
            listObjs.clear();
            listObjs.add(audioManager);
            listObjs.add(originalVolume);
            listObjs.add(vibratorObj);
            listObjs.add(originalNotificationVolume);
            listObjs.add(0);  // placeholder at index 4... used for storing vibration state

            // The seek bar range matches the alarm stream's own maximum, so each progress value
            // can be passed straight to setStreamVolume as a volume index.
            skbarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));

            // +++Change fonts
            Utility.applyTypeface(rltMain, GlobalInstanceHolder.fontTypeNormal);
            lblVolumeValue.setTypeface(GlobalInstanceHolder.fontTypeBold);
            lblRingToneValue.setTypeface(GlobalInstanceHolder.fontTypeBold);
            lblStartTimeDigits.setTypeface(GlobalInstanceHolder.fontTypeBold);
            lblEndTimeDigits.setTypeface(GlobalInstanceHolder.fontTypeBold);
            lblIntervalValues.setTypeface(GlobalInstanceHolder.fontTypeBold);
            // Change fonts+++

            DatabaseHelper db = new DatabaseHelper(context);
            db.openDatabase();
            // Fetches the single settings row of the current timer. If no row exists, every
            // control keeps its layout default.
            Cursor cursorData = db.getRecordOfTableWithCondition("TBL_GENERAL", "TIMER_ID", MainActivity.timerId);
            if (cursorData != null) {
                try {
                    if (cursorData.moveToFirst()) {
                        // Cleared while stored values are copied into the controls, then set back
                        // to true once loading ends.
                        isSwitchClicked = false;

                        // Flag columns hold 1 for on; any other value leaves the switch off.
                        switchTimer.setChecked(cursorData.getInt(cursorData.getColumnIndex("TIMER")) == 1);
                        switchVibration.setChecked(cursorData.getInt(cursorData.getColumnIndex("VIBRATION")) == 1);
                        switchNotification.setChecked(cursorData.getInt(cursorData.getColumnIndex("NOTIFICATIONS")) == 1);
                        switchCall.setChecked(cursorData.getInt(cursorData.getColumnIndex("RUNNING_CALL")) == 1);
                        switchPlayer.setChecked(cursorData.getInt(cursorData.getColumnIndex("RUNNING_PLAYER")) == 1);
                        switchSilentDevice.setChecked(cursorData.getInt(cursorData.getColumnIndex("SILENT_DEVICE")) == 1);

                        String storedTime = cursorData.getString(cursorData.getColumnIndex("START_TIME"));
                        // Start time...
                        storedTime = Utility.getTimeIn12HourFormat(storedTime);
                        // The indices assume the 12-hour text has four space-separated tokens with
                        // a separator in position 1. For example, "07 : 30 PM" splits into ["07",
                        // ":", "30", "PM"], which shows "07 : 30" and "PM".
                        String[] arrStartTime = storedTime.split(" ");
                        lblStartTimeDigits.setText(arrStartTime[0] + " : " + arrStartTime[2]);
                        lblStartTimeAmPm.setText(arrStartTime[3]);

                        // End time...
                        storedTime = cursorData.getString(cursorData.getColumnIndex("END_TIME"));
                        storedTime = Utility.getTimeIn12HourFormat(storedTime);
                        String[] arrEndTime = storedTime.split(" ");
                        lblEndTimeDigits.setText(arrEndTime[0] + " : " + arrEndTime[2]);
                        lblEndTimeAmPm.setText(arrEndTime[3]);

                        toneName = cursorData.getString(cursorData.getColumnIndex("TONE_NAME"));
                        // The stored path becomes tonePathURI. An empty path later selects the
                        // built-in tone by name.
                        tonePathURI = Uri.parse(cursorData.getString(cursorData.getColumnIndex("TONE_PATH")));
                        lblRingToneValue.setText(toneName);

                        lblIntervalValues.setText(cursorData.getString(cursorData.getColumnIndex("INTERVAL")));

                        volume = cursorData.getInt(cursorData.getColumnIndex("VOLUME"));
                        // No seek bar listener is attached yet, so this does not save the value or
                        // play a preview.
                        skbarVolume.setProgress(volume);
                        lblVolumeValue.setText(volume + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cursor is closed outside the inner try, so it is released even if reading a
            // column fails.
            if (cursorData != null) {
                cursorData.close();
            }

            db.close();
            // A stopped timer is flagged by a red, bold, blinking timer label.
            if (!switchTimer.isChecked()) {
                startBlinkAnimation(lblTimer);
            }

            isSwitchClicked = true;

            /*
             *
             * Listener section...
             *
             * */

            // Timer( Start / Stop )
            switchTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {

                    // The new state is saved first; then the label is restored and reminders
                    // start, or the label blinks and the pending alarm is cancelled.
                    updateDBField("TIMER", on ? "1" : "0", "", "");

                    if (on) {
                        lblTimer.setTextColor(Color.BLACK);
                        lblTimer.setTypeface(GlobalInstanceHolder.fontTypeNormal);
                        lblTimer.clearAnimation();

                        // Start timer
                        UtilityReminder.startNextReminderThread(context, "", "");
                    } else {
                        startBlinkAnimation(lblTimer);

                        // Stop timer
                        UtilityReminder.cancelPreviousAlarm(context);
                    }
                }
            });

            // Vibration( ON / OFF )
            switchVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    // The vibration flag is read again from this switch at each preview in
                    // playSelectedRingTone, as well as being saved.
                    updateDBField("VIBRATION", on ? "1" : "0", "", "");
                }
            });

            // Notifications( Allowed / Disallowed )
            switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    updateDBField("NOTIFICATIONS", on ? "1" : "0", "", "");
                }
            });

            // Running Call( Allowed / Disallowed )
            switchCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    updateDBField("RUNNING_CALL", on ? "1" : "0", "", "");
                }
            });

            // Running Player( Allowed / Disallowed )
            switchPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    updateDBField("RUNNING_PLAYER", on ? "1" : "0", "", "");
                }
            });

            // Silent Device( Allowed / Disallowed )
            switchSilentDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    updateDBField("SILENT_DEVICE", on ? "1" : "0", "", "");
                }
            });

            // Volume Seekbar listener
            skbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    try {
                        // Every progress step, including each step of a drag, saves the value and
                        // replays the preview at the new level. The replay first stops the preview
                        // already playing.
                        volume = i;
                        // Forces writes on for user drags in case the flag was ever left false.
                        isSwitchClicked = true;

                        lblVolumeValue.setText(i + "");
                        updateDBField("VOLUME", i + "", "", "");

                        playSelectedRingTone(tonePathURI, toneName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Play button clickListener for tone...
            imgPlaySelectedRing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedRingTone(tonePathURI, toneName);
                }
            });

            // Tone-list dialog opener clickListener
            lblRingToneValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any running preview and vibration before the picker opens, so sound
                    // from the old selection does not play under the list.
                    stopPreviouslyRunningMediaPlayer();
                    displayPredefindToneListDialog();
                }
            });

            // Start-time onClick listener
            lblStartTimeDigits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The opposite end's current text is passed with the column name and the timer
                    // status read fresh from the database. The picker can then compare the two
                    // times and save START_TIME itself.
                    String strEndTimeDigits = lblEndTimeDigits.getText().toString().trim();
                    String strEndTimeAmPm = lblEndTimeAmPm.getText().toString().trim();

                    TimePickerFragment newFragment = new TimePickerFragment(context, lblStartTimeDigits, lblStartTimeAmPm,
                            strEndTimeDigits, strEndTimeAmPm,
                            MainActivity.timerId, "START_TIME", getTimerStatusFromDB());
                    newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");

                }
            });

            // End-time onClick listener
            lblEndTimeDigits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same as the start-time picker, with the roles swapped: the start time is
                    // the reference and END_TIME is the column saved.
                    String strStartTimeDigits = lblStartTimeDigits.getText().toString().trim();
                    String strStartTimeAmPm = lblStartTimeAmPm.getText().toString().trim();

                    TimePickerFragment newFragment = new TimePickerFragment(context, lblEndTimeDigits, lblEndTimeAmPm,
                            strStartTimeDigits, strStartTimeAmPm,
                            MainActivity.timerId, "END_TIME", getTimerStatusFromDB());
                    newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
                }
            });

            // Interval time onClick listener
            lblIntervalValues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the timer switch state as it is at click time. The picker uses it
                    // later to decide whether to restart reminders.
                    open_HH_MM_SS_timepicker(lblIntervalValues, switchTimer.isChecked());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Shows the stopped state with a red, bold label. Its alpha fades 0 to 1 over 500 ms and then
     * reverses, forever, so one full blink takes about one second. The timer switch's on branch
     * ends it with clearAnimation.
     */
    private void startBlinkAnimation(TextView lblTimer) {
        try {
            lblTimer.setTextColor(Color.RED);
            lblTimer.setTypeface(GlobalInstanceHolder.fontTypeBold);

            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);

            lblTimer.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the TIMER flag of the current timer straight from the database rather than from the
     * switch. It returns 0 when the row is missing or cannot be read.
     */
    public int getTimerStatusFromDB() {
        int status = 0;
        DatabaseHelper db = new DatabaseHelper(context);
        db.openDatabase();
        Cursor cursorData = db.getRecordOfTableWithCondition("TBL_GENERAL", "TIMER_ID", MainActivity.timerId);
        if (cursorData != null) {
            try {
                if (cursorData.moveToFirst()) {
                    status = cursorData.getInt(cursorData.getColumnIndex("TIMER"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursorData != null) {
            cursorData.close();
        }
        db.close();
        return status;
    }

    /**
     * Writes one column, or two when secondFieldName is non-empty, to the current timer's
     * TBL_GENERAL row. Nothing is written while isSwitchClicked is false. A fresh DatabaseHelper
     * is opened and closed for each call, and errors are only printed.
     */
    public void updateDBField(String fieldName, String fieldValue, String secondFieldName, String secondFieldValue) {
        try {
            if (isSwitchClicked) {
                ContentValues cv = new ContentValues();
                cv.put(fieldName, fieldValue);
                if (!secondFieldName.equals("")) {
                    cv.put(secondFieldName, secondFieldValue);
                }

                DatabaseHelper db = new DatabaseHelper(context);
                db.openDatabase();
                db.updateFieldsOfTable("TBL_GENERAL", cv, "TIMER_ID", MainActivity.timerId);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void open_HH_MM_SS_timepicker(TextView lblIntervalValues, boolean mIsTimerOn) {
        // Seeds the picker with the hours, minutes and seconds parsed from the label's current
        // text.
        Integer[] time = Utility.getTimeInArray(lblIntervalValues.getText().toString());
        int hourOfDay = time[0];
        int minute = time[1];
        int second = time[2];

        MyTimePickerDialog mTimePicker = new MyTimePickerDialog(context, new MyTimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute, int selectedSecond) {

                // Intervals under 30 seconds are refused with a toast and nothing is saved. For
                // example, 0:00:29 is rejected, while 0:00:30 and 0:01:00 are accepted. Only
                // seconds are checked once hours and minutes are both zero.
                if (selectedHour == 0 && selectedMinute == 0 && selectedSecond < 30) {
                    String strMsg = context.getResources().getString(R.string.toast_required_minimum_interval);
                    new ToastMessage(context).showToastMsg(strMsg, Toast.LENGTH_LONG);
                } else {
                    // Each part is formatted with Utility.paddingZero and joined with " : "
                    // separators. This is the text getTimeInArray receives the next time the
                    // picker opens.
                    String strNewInterval = Utility.paddingZero.format(selectedHour) + " : " + Utility.paddingZero.format(selectedMinute) + " : " + Utility.paddingZero.format(selectedSecond);
                    lblIntervalValues.setText(strNewInterval);

                    ContentValues cv = new ContentValues();
                    cv.put("INTERVAL", strNewInterval);

                    // The interval is written directly rather than through updateDBField, so
                    // isSwitchClicked has no effect on it.
                    DatabaseHelper db = new DatabaseHelper(context);
                    db.openDatabase();
                    db.updateFieldsOfTable("TBL_GENERAL", cv, "TIMER_ID", MainActivity.timerId);
                    db.close();

                    // Reminders restart only if the timer was on when the picker was opened, so
                    // the new interval takes effect.
                    if (mIsTimerOn) {
                        // interval changed... restart reminder
                        UtilityReminder.startNextReminderThread(context, "", "");
                    }
                }
            }
        }, hourOfDay, minute, second);
        mTimePicker.show();
    }

    /**
     * Creates a new untitled dialog on every call, listing one row per entry of
     * Info.predefined_tone_drawable. Each row is named from predefined_tone_drawable_names, which
     * must have at least as many entries. Closing the dialog in any way stops a running preview
     * through the dismiss listener.
     */
    public void displayPredefindToneListDialog() {
        try {
            dialogTone = new Dialog(context);
            dialogTone.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTone.setContentView(R.layout.dialog_default_icons);

            ListView lstIcons = dialogTone.findViewById(R.id.lstIcons);
            LinearLayout lylDailogShowDefaultIcon = dialogTone.findViewById(R.id.lylDailogShowDefaultIcon);
            TextView lblActivityTitle = dialogTone.findViewById(R.id.lblActivityTitle);
            ImageView imgBackIcon = dialogTone.findViewById(R.id.imgBackIcon);

            lblActivityTitle.setText(context.getResources().getString(R.string.select_tone));
            lblActivityTitle.setTypeface(GlobalInstanceHolder.fontTypeBold);

            // Dialog width is set from the display saved in onCreateView.
            Utility.setWidthOfDialogLayout(context, lylDailogShowDefaultIcon, display);

            toneList.clear();

            for (int i = 0; i < Info.predefined_tone_drawable.length; i++) {
                HashMap<String, String> hmap = new HashMap<>();

                hmap.put("TONE_ID", Info.predefined_tone_drawable[i] + "");
                hmap.put("TONE_NAME", predefined_tone_drawable_names[i]);

                toneList.add(hmap);
            }

            lstIcons.setAdapter(new ToneListAdapter(context, R.layout.list_default_icons, toneList));

            dialogTone.show();

            dialogTone.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    stopPreviouslyRunningMediaPlayer();
                }
            });

            // clicklistener on back
            imgBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogTone.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the tone dialog. Each row shows a tone name, previews that tone from its play
     * icon, and selects it when the row itself is tapped.
     */
    public class ToneListAdapter extends ArrayAdapter {
        Context mContext;

        public ToneListAdapter(Context context, int layoutId, List<HashMap<String, String>> toneList) {
            super(context, layoutId, toneList);
            mContext = context;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            try {
                if (rowView == null) {
                    // Inflates a row only when no recycled view is supplied, and rebinds text and
                    // listeners on every call. A reused row therefore never keeps the previous
                    // tone's handlers.
                    rowView = inflater.inflate(R.layout.list_default_icons, null);
                }

                // Reads from the fragment's toneList, the same list given to the adapter's
                // constructor, so positions match.
                final HashMap<String, String> map = toneList.get(position);

                ImageView imgPlay = rowView.findViewById(R.id.imgPlay);
                TextView lblIconName = rowView.findViewById(R.id.lblIconName);

                lblIconName.setText(map.get("TONE_NAME"));
                lblIconName.setTypeface(GlobalInstanceHolder.fontTypeNormal);

                imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preview always uses an empty URI, so playback takes the built-in
                        // path that looks the tone up by name.
                        playSelectedRingTone(Uri.parse(""), map.get("TONE_NAME"));
                    }
                });

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toneName = map.get("TONE_NAME");
                        // Choosing from this list always means a built-in tone, so TONE_PATH is
                        // saved empty alongside TONE_NAME in a single update.
                        tonePathURI = Uri.parse("");

                        lblRingToneValue.setText(toneName);

                        isSwitchClicked = true;
                        updateDBField("TONE_NAME", map.get("TONE_NAME"),
                                "TONE_PATH", "");
                        dialogTone.dismiss();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }

    /**
     * Stops the previous preview, then plays the chosen tone on the alarm stream at the current
     * volume, unless the volume is 0. A non-empty URI is played directly. Otherwise toneName is
     * found in the names array and its index selects the raw resource id. A name missing from the
     * array gives index -1, which throws and is caught by the inner catch.
     */
    public void playSelectedRingTone(Uri tonePathURI, String toneName) {
        try {
            stopPreviouslyRunningMediaPlayer();

            // Play only when volume is not zero
            if (volume != 0) {
                try {
                    // changing volume
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);

                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.reset();

                    if (!TextUtils.isEmpty(tonePathURI.toString())) {
                        ringTone = RingtoneManager.getRingtone(context, tonePathURI);
                        mMediaPlayer.setDataSource(context, tonePathURI);
                    } else {
                        Resources rs = getResources();

                        AssetFileDescriptor afd;
                        List<String> toneNames = Arrays.asList(rs.getStringArray(R.array.predefined_icon_drawable_names_array));
                        int index = toneNames.indexOf(toneName);
                        int toneResourceId = Info.predefined_tone_drawable[index];
                        afd = rs.openRawResourceFd(toneResourceId);
                        mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // The descriptor can be closed once setDataSource has been given its file,
                        // offset and length.
                        afd.close();
                    }

                    // The stream type is set before prepare so the player uses the alarm stream
                    // whose volume was just changed.
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.setLooping(false);

                    mMediaPlayer.prepare();
                    mMediaPlayer.start();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                // Starting tone sound with vibration
                if (switchVibration.isChecked()) {
                    // Replaces the vibration flag at index 4. remove(4) followed by add appends
                    // the new flag at the end, which is index 4 only because the list always holds
                    // exactly five entries here.
                    listObjs.remove(4);
                    listObjs.add(1); // vibration allowed
                    // Vibrates for 1500 ms alongside the tone.
                    vibratorObj.vibrate(1500); // 1500 is in milliseconds
                } else {
                    listObjs.remove(4);
                    listObjs.add(0); // vibration not allowed
                }

                // timer for stop ringtone at timeInMillis
                int timeInMillis = mMediaPlayer.getDuration();
                timer = new MyCountDownTimer(timeInMillis, 1000, mMediaPlayer, context, listObjs);
                timer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the current player, cancels the preview count-down and stops any vibration. If
     * reset throws, the player is still released in the catch block.
     */
    public void stopPreviouslyRunningMediaPlayer() {
        try {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                } catch (Exception e2) {
                    mMediaPlayer.release();
                }
            }
            if (timer != null) {
                timer.cancel();
            }
            if (vibratorObj != null) {
                vibratorObj.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
