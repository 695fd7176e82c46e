/*
 * Handles taps on a reminder notification's actions. The NOTIFICATION extra chooses the path:
 * "off" sets TIMER to 0 for the timer's row in TBL_GENERAL and, if a row changed, cancels the
 * pending alarm; "open" brings MainActivity forward. Both paths cancel the notification whose id
 * is reminderId parsed as an int, then finish without showing any UI.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.helper.DatabaseHelper;

public class NotificationClickActivity  extends Activity {

    NotificationManager mNotificationManager;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        context = this;
        mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The launching intent must carry NOTIFICATION and reminderId as strings, as the intents
        // built by CustomNotification do.
        String notificationType = (String) getIntent().getExtras().get("NOTIFICATION");
        String reminderId = (String) getIntent().getExtras().get("reminderId");
        // The alarm is cancelled only when the database update reports a changed row; the
        // notification is removed either way.
        if (notificationType.equals("off")) {
            if(updateDB((String) getIntent().getExtras().get("timerId")))
                UtilityReminder.cancelPreviousAlarm(context);

            mNotificationManager.cancel(Integer.parseInt(reminderId));
            finish();
        }else if(notificationType.equals("open")) {
            mNotificationManager.cancel(Integer.parseInt(reminderId));
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity in the task instead
            // of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Returns true only when at least one row matched timerId; any exception returns false, so the
     * caller keeps the alarm.
     */
    public boolean updateDB(String timerId){
        int retval = 0;
        try{
            ContentValues values = new ContentValues();
            values.put("TIMER", 0);
            DatabaseHelper db = new DatabaseHelper(context);
            db.openDatabase();
            retval = db.updateFieldsOfTable("TBL_GENERAL", values, "TIMER_ID", timerId);
            db.close();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return (retval > 0)? true: false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
