/*
 * Static helpers the Robolectric tests share. The row helpers read and write the TIMER_ID row of
 * TBL_GENERAL through DatabaseHelper, each opening and closing its own connection just as the app
 * does. The alarm helpers read the shadow AlarmManager: alarmTo finds an alarm by its receiver
 * class, fire removes and sends it, and await idles the main looper until a condition holds.
 */
package com.lordenix.ipromindfulnessrecurringtimer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.lordenix.ipromindfulnessrecurringtimer.helper.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app's context, a label's text, its settings row, its alarms, and waiting. */
public final class AppTesting {

    public static Context context() {
        // The same Application the app code gets under Robolectric, so helpers built on it open
        // the app's own timer.db.
        return RuntimeEnvironment.getApplication();
    }

    public static String text(Activity activity, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static ActivityController<MainActivity> start() {
        // Each call builds a new activity that loads the row again, which lets tests check that
        // saved values come back.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Writes column/value pairs into the settings row. */
    public static void setRow(Object... columnsAndValues) {
        ContentValues cv = new ContentValues();
        // Even indexes hold column names and odd ones their values, e.g. ("VOLUME", 3) puts "3";
        // an odd count throws on the last pair.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            cv.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        DatabaseHelper db = new DatabaseHelper(context());
        db.openDatabase();
        db.updateFieldsOfTable("TBL_GENERAL", cv, "TIMER_ID", MainActivity.timerId);
        db.close();
    }

    /**
     * Reads the column as text, so VOLUME 3 comes back as "3".
     */
    public static String field(String column) {
        DatabaseHelper db = new DatabaseHelper(context());
        db.openDatabase();
        Cursor cursor = db.getRecordOfTableWithCondition("TBL_GENERAL", "TIMER_ID", MainActivity.timerId);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        db.close();
        return value;
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose broadcast goes to the given receiver, or null. */
    public static ScheduledAlarm alarmTo(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Matches by the component class name of the Intent saved in the PendingIntent; the
            // first match wins.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm set to the receiver: it leaves the alarm manager and its broadcast is sent. */
    public static void fire(Class<?> receiver) throws Exception {
        // Call only once an alarm to the receiver is set.
        ScheduledAlarm alarm = alarmTo(receiver);
        ((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        alarm.operation.send();
        // Runs the broadcast delivery queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background threads run meanwhile. */
    public static void await(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs main-thread work queued meanwhile, such as results posted from
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }
}
