/*
 * Static helpers for the app's screens: converting between 24-hour time and the "hh : mm AM/PM"
 * text shown on time labels, sizing dialog layouts to the screen width, arming a midnight alarm,
 * loading a popup image with a fallback, applying a typeface across a view tree, and opening the
 * store page, a feedback chooser and an OK/Cancel prompt. The time methods work as a pair: the int
 * formatters put spaces around the colon, and the String overloads remove every space and split on
 * the colon, while getTimeInArray turns such text into numbers. The String-to-String converters
 * throw on malformed input. getTimeInArray and the view, alarm and intent helpers, except
 * showMessageOKCancel, catch their own exceptions.
 */
package com.lordenix.ipromindfulnessrecurringtimer.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.ipromindfulnessrecurringtimer.R;
import com.lordenix.ipromindfulnessrecurringtimer.reminder.DateChangeReceiver;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utility {
    /**
     * Pads to at least two digits without cutting any off: 5 becomes "05", 0 becomes "00" and 123
     * stays "123".
     */
    public static final NumberFormat paddingZero = new DecimalFormat("00");

    /**
     * Builds "hh : mm AM|PM" with single spaces around the colon, so splitting on a space gives
     * four tokens (hour, colon, minute, marker); TimePickerFragment relies on that. Hours 13 to 23
     * shift down by 12 and noon stays 12: (15, 5) gives "03 : 05 PM" and (12, 0) gives "12 : 00
     * PM".
     */
    public static String getTimeIn12HourFormat(int selectedHour, int selectedMinute) {
        String timeIn12HourFormat = "";

        if (selectedHour >= 12) {
            if (selectedHour == 12) {
                if (selectedMinute == 0) {
                    timeIn12HourFormat = paddingZero.format(selectedHour) + " : 00 PM";
                } else {
                    timeIn12HourFormat = paddingZero.format(selectedHour) + " : " + paddingZero.format(selectedMinute) + " PM";
                }
            } else {
                if (selectedMinute == 0) {
                    timeIn12HourFormat = paddingZero.format(selectedHour - 12) + " : 00 PM";
                } else {
                    timeIn12HourFormat = paddingZero.format(selectedHour - 12) + " : " + paddingZero.format(selectedMinute) + " PM";
                }
            }
        } else {
            // Midnight keeps the hour as "00" rather than 12, so (0, 30) gives "00 : 30 AM".
            if (selectedHour == 0) {
                timeIn12HourFormat = "00 : " + paddingZero.format(selectedMinute) + " AM";
            } else {
                if (selectedMinute == 0) {
                    timeIn12HourFormat = paddingZero.format(selectedHour) + " : 00 AM";
                } else {
                    timeIn12HourFormat = paddingZero.format(selectedHour) + " : " + paddingZero.format(selectedMinute) + " AM";
                }
            }
        }

        return timeIn12HourFormat;
    }

    /**
     * Plain zero-padded 24-hour text with no range check; (7, 5) gives "07 : 05".
     */
    public static String getTimeIn24HourFormat(int selectedHour, int selectedMinute) {
        String timeIn24HourFormat = paddingZero.format(selectedHour) + " : " + paddingZero.format(selectedMinute);

        return timeIn24HourFormat;
    }

    public static String getTimeIn24HourFormat(String displayTime) {
        String timeIn24HourFormat = "";

        // Removing every space first turns "03 : 05 PM" into "03:05PM", so the split yields the
        // hour and a minute token that still carries the marker.
        displayTime = displayTime.replace(" ", "").trim();
        String displayTimeArray[] = displayTime.split(":");
        // Throws NumberFormatException if the hour is not numeric, and the index below throws if
        // there is no colon; neither is caught here.
        int hour = Integer.parseInt(displayTimeArray[0]);

        // For AM the hour text is reused exactly as given, with no padding or conversion, so "00 :
        // 30 AM" gives "00 : 30".
        if (displayTimeArray[1].contains("AM")) {
            timeIn24HourFormat = displayTimeArray[0] + " : " + displayTimeArray[1].replace("AM", "");
        } else if(displayTimeArray[1].contains("PM")){
            // 12 PM stays 12 and other PM hours add 12, so "03 : 05 PM" becomes "15 : 05". Input
            // with neither marker falls through and returns the empty string.
            if (hour == 12) {
                timeIn24HourFormat = paddingZero.format(hour) + " : " + displayTimeArray[1].replace("PM", "");
            } else {
                timeIn24HourFormat = paddingZero.format(hour + 12) + " : " + displayTimeArray[1].replace("PM", "");
            }
        }

        return timeIn24HourFormat;
    }

    /**
     * Turns 24-hour text back into the 12-hour label form; the minute token is copied as given and
     * is not re-padded.
     */
    public static String getTimeIn12HourFormat(String time) {
        String timeIn12HourFormat = "";

        time = time.replace(" ", "").trim();
        String timeArray[] = time.split(":");
        int hour = Integer.parseInt(timeArray[0]);

        if(hour < 12) {
            timeIn12HourFormat = paddingZero.format(hour) + " : " + timeArray[1] + " AM";
        } else if(hour == 12) {
            timeIn12HourFormat = paddingZero.format(12) + " : " + timeArray[1] + " PM";
        } else if(hour == 24){
            timeIn12HourFormat = paddingZero.format(12) + " : " + timeArray[1] + " AM";
        } else {
            timeIn12HourFormat = paddingZero.format(hour - 12) + " : " + timeArray[1] + " PM";
        }

        return timeIn12HourFormat;
    }

    /**
     * Splits "hh : mm" or "hh : mm : ss" on colons and trims each part, so "15 : 05" gives [15,
     * 5]. Any other part count returns null. If a part fails to parse, the exception is logged and
     * the array already allocated is returned, with the unparsed slots left null; a caller that
     * unboxes those slots will then throw.
     */
    public static Integer[] getTimeInArray(String time) {
        Integer timeInArray[] = null;

        try {
            String splittedTime[] = time.split(":");
            if(splittedTime.length == 2) {
                timeInArray = new Integer[2];
                timeInArray[0] = Integer.parseInt(splittedTime[0].trim());
                timeInArray[1] = Integer.parseInt(splittedTime[1].trim());
            } else if(splittedTime.length == 3) {
                timeInArray = new Integer[3];
                timeInArray[0] = Integer.parseInt(splittedTime[0].trim());
                timeInArray[1] = Integer.parseInt(splittedTime[1].trim());
                timeInArray[2] = Integer.parseInt(splittedTime[2].trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeInArray;
    }

    /**
     * Replaces the layout params with FrameLayout params, so the layout is expected to sit in a
     * FrameLayout. The height always wraps its content.
     */
    public static void setWidthOfDialogLayout(Context context, LinearLayout linearLayout, Display display) {
        try {
            if (linearLayout != null) {
                int dialogWidth;
                // Thresholds are in raw display pixels. Under 320 the layout fills its parent. Up
                // to 600 it takes 90%, so 480 gives 432. Wider screens take 70%, so 1080 gives
                // 756.
                if (display.getWidth() < 320) {
                    linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                } else if (display.getWidth() <= 600) {
                    dialogWidth = (int) (display.getWidth() * 0.9);
                    linearLayout.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
                } else if (display.getWidth() > 600) {
                    dialogWidth = (int) (display.getWidth() * 0.7);
                    linearLayout.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms a one-shot wake-up alarm that broadcasts to DateChangeReceiver at the next local
     * midnight. The work runs on a new background thread, so the caller returns at once.
     */
    public static void setDateChangeBroadcaster(Context mContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    final Intent intent = new Intent(mContext, DateChangeReceiver.class);
                    final Calendar mCalendar = Calendar.getInstance();
                    // Moving to tomorrow before zeroing the hour, minute and second gives the
                    // coming midnight. Milliseconds are not cleared, so the alarm falls within the
                    // first second of the day.
                    mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 0);
                    mCalendar.set(Calendar.SECOND, 0);
                    // A fixed request code with FLAG_UPDATE_CURRENT gives a PendingIntent equal to
                    // the one from earlier calls, so AlarmManager.set replaces any pending alarm
                    // instead of adding a second one.
                    final int tomorrowCode = 222;
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                            tomorrowCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // RTC_WAKEUP uses wall-clock time and wakes the device. set() fires once, and
                    // nothing in this method repeats the alarm for later days.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows the image file at the given path. It falls back to the default popup mipmap when the
     * path is empty, when the file cannot be decoded, or when both loading attempts fail.
     */
    public static void setSelectedPopupImage(ImageView imgSelectPopupImage, String selectedPopupImage) {
        try {
            // Clearing every image source and the background first keeps a previously shown
            // picture from staying under, or in place of, the new one.
            imgSelectPopupImage.setImageBitmap(null);
            imgSelectPopupImage.setImageDrawable(null);
            imgSelectPopupImage.setBackgroundResource(0);
            imgSelectPopupImage.setImageResource(0);

            if (selectedPopupImage.equals(""))
                imgSelectPopupImage.setImageResource(R.mipmap.default_popup_image);
            else {
                // decodeFile returns null instead of throwing for a missing or undecodable file,
                // and the next check sends that case to the default image.
                Bitmap bitmap = BitmapFactory.decodeFile(selectedPopupImage);
                if (bitmap == null)
                    imgSelectPopupImage.setImageResource(R.mipmap.default_popup_image);
                else {
                    imgSelectPopupImage.setImageBitmap(bitmap);
                    // FIT_XY stretches the user's image to the view's bounds without keeping its
                    // aspect ratio. The default image keeps whatever scale type the view already
                    // has.
                    imgSelectPopupImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
            // If the first attempt throws, for example a NullPointerException from a null path at
            // the equals call, a second attempt loads the file as a Drawable before falling back
            // to the default.
            try {
                Drawable drawable = Drawable.createFromPath(selectedPopupImage);

                if (drawable == null)
                    imgSelectPopupImage.setImageResource(R.mipmap.default_popup_image);
                else {
                    imgSelectPopupImage.setImageDrawable(drawable);
                    imgSelectPopupImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                imgSelectPopupImage.setImageResource(R.mipmap.default_popup_image);
            }
        }
    }

    /**
     * Walks the view tree depth first. Nested ViewGroups are recursed into, and every TextView
     * leaf gets the typeface, including subclasses such as Button and EditText. A null parent is
     * ignored. Because each recursive call has its own catch, an exception stops only the
     * remaining children at the level where it was thrown.
     */
    public static void applyTypeface(ViewGroup parent, Typeface tf) {
        if(parent != null) {
            try {
                int numViews = parent.getChildCount();
                for (int i = 0; i < numViews; i++) {
                    if (parent.getChildAt(i) != null) {
                        View view = parent.getChildAt(i);
                        if (view instanceof ViewGroup) {
                            applyTypeface((ViewGroup) view, tf);
                        } else {
                            if (view instanceof TextView) {
                                TextView textView = (TextView) view;
                                textView.setTypeface(tf);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once the market: URI for the package has been handed to startActivity. If that
     * call throws, typically because no app handles the scheme, the method shows a toast and
     * returns false. The context supplies the toast and its string, and the activity starts the
     * intent.
     */
    public static boolean openAppStore(Context context, Activity activity, String nameOfMarketPkg) {
        boolean isOpenedMarket = true;

        try {
            Uri uri = Uri.parse("market://details?id=" + nameOfMarketPkg);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            isOpenedMarket = false;
            Toast.makeText(context, context.getResources().getString(R.string.toast_unable_market_place), Toast.LENGTH_LONG).show();
        }

        return isOpenedMarket;
    }

    public static void openDialogForSuggestionOption(final Context mContext) {
        try {
            // The adapter holds this list, so the three options added below appear once the
            // adapter is set on the ListView.
            List<String> suggestionOptions = new ArrayList<>();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                    android.R.layout.simple_list_item_1, suggestionOptions);

            Resources res = mContext.getResources();
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The framework's list_content layout supplies a ListView with the id
            // android.R.id.list, which is looked up just below.
            View content = li.inflate(android.R.layout.list_content, null);
            b.setView(content);
            b.setTitle(res.getString(R.string.choose_option));
            final ListView listOptions = content.findViewById(android.R.id.list);

            suggestionOptions.add(res.getString(R.string.issues));
            suggestionOptions.add(res.getString(R.string.questions));
            suggestionOptions.add(res.getString(R.string.suggestions));

            listOptions.setAdapter(adapter);

            // Cancel has no listener, so it only closes the dialog.
            b.setNeutralButton(android.R.string.cancel, null);
            b.show();

            // Choosing an option builds a device report and opens a plain-text send intent. The
            // position picks the subject: 0 for issues, 1 for questions and 2 for suggestions.
            listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    String subject = "";

                    // Getting display size
                    Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    // Getting values using display size
                    int width = size.x;
                    int height = size.y;

                    // The body lists the OS release and build increment, API level, manufacturer,
                    // device name, and the display size in pixels as reported by getSize.
                    String myDetails = "My Device Info:" + "\n----------------------------";
                    myDetails += "\n OS Version\t: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
                    myDetails += "\n OS API Level\t: " + android.os.Build.VERSION.SDK_INT;
                    myDetails += "\n Manufacturer\t: " + android.os.Build.MANUFACTURER;
                    myDetails += "\n Device\t\t: " + android.os.Build.DEVICE;
                    myDetails += "\n Display\t\t: " + width + " x " + height;
                    myDetails += "\n----------------------------" + " \n \n";

                    if (position == 0) {
                        subject = res.getString(R.string.issues);
                    } else if (position == 1) {
                        subject = res.getString(R.string.questions);
                    } else if (position == 2) {
                        subject = res.getString(R.string.suggestions);
                    }

                    try {
                        Intent sendEmail = new Intent(Intent.ACTION_SEND);
                        sendEmail.setType("text/plain");
                        sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                        // The subject joins, with spaces, the chosen option, the "for" string, the
                        // app name, the word Free and a closing-bracket string.
                        sendEmail.putExtra(Intent.EXTRA_SUBJECT, subject + " " + res.getString(R.string.for_string) + " " + res.getString(R.string.app_name) + " Free " + res.getString(R.string.right_square_bracket));
                        sendEmail.putExtra(Intent.EXTRA_TEXT, myDetails);
                        // If no app can handle ACTION_SEND, startActivity throws and the catch
                        // below shows a toast.
                        mContext.startActivity(sendEmail);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_no_app_to_send), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or showing the chooser dialog ends with the same toast.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_no_app_to_send), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to display the message with a callback to the user on clicking "OK"
     * @param message String Message which needs to be shown inside AlertDialog
     * @param okListener DialogInterface.OnClickListener Callback listener to be executed after clicking "OK"
     * @param context Context used to build the dialog
     */
    public static void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, Context context) {
        // Uses the AndroidX AppCompat AlertDialog, unlike the framework builder used above. Cancel
        // passes a null listener, so it only dismisses and makes no callback.
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.ok), okListener)
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }
}
