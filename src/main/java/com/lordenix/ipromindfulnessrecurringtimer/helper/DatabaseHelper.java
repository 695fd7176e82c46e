/*
 * Opens timer.db through SQLiteOpenHelper, which calls onCreate only when the file does not exist
 * yet, creating TBL_GENERAL and inserting its default row. Callers must call openDatabase before
 * any query or update, since those use the database field it sets, and close the helper when done.
 * Queries return Cursors that the caller closes; updates and queries pick rows by one column
 * compared with a bound "= ?" value.
 */
package com.lordenix.ipromindfulnessrecurringtimer.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordenix.ipromindfulnessrecurringtimer.MainActivity;
import com.lordenix.ipromindfulnessrecurringtimer.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The settings database: TBL_GENERAL holds one row, that of MainActivity.timerId.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "timer.db";
    /**
     * onUpgrade is empty, so raising this number leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    Context context;
    /**
     * Null until openDatabase runs; every query and update method goes through it.
     */
    SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TIMER_ID is a TEXT primary key, so the id "1" is matched as text.
        db.execSQL("CREATE TABLE TBL_GENERAL (TIMER_ID TEXT PRIMARY KEY, TIMER INTEGER, VIBRATION INTEGER,"
                + " NOTIFICATIONS INTEGER, RUNNING_CALL INTEGER, RUNNING_PLAYER INTEGER, SILENT_DEVICE INTEGER,"
                + " POPUP INTEGER, VOLUME INTEGER, START_TIME TEXT, END_TIME TEXT, INTERVAL TEXT, TONE_NAME TEXT,"
                + " TONE_PATH TEXT, POPUP_MESSAGE TEXT, IMAGE_PATH TEXT)");

        ContentValues cv = new ContentValues();
        cv.put("TIMER_ID", MainActivity.timerId);
        cv.put("TIMER", 0);
        cv.put("VIBRATION", 1);
        cv.put("NOTIFICATIONS", 1);
        cv.put("RUNNING_CALL", 0);
        cv.put("RUNNING_PLAYER", 1);
        cv.put("SILENT_DEVICE", 0);
        cv.put("POPUP", 0);
        cv.put("VOLUME", 5);
        // Times are kept as 24-hour "HH : mm" text with spaces, and the interval as "HH : mm :
        // ss"; the screens show "21 : 00" as 09 : 00 PM.
        cv.put("START_TIME", "09 : 00");
        cv.put("END_TIME", "21 : 00");
        cv.put("INTERVAL", "00 : 30 : 00");
        // The default tone is the first name in the array, which Info.predefined_tone_drawable
        // follows by index.
        cv.put("TONE_NAME", context.getResources().getStringArray(R.array.predefined_icon_drawable_names_array)[0]);
        cv.put("TONE_PATH", "");
        cv.put("POPUP_MESSAGE", "");
        cv.put("IMAGE_PATH", "");
        db.insert("TBL_GENERAL", null, cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        // The first call on a new install runs onCreate before it returns.
        database = getWritableDatabase();
    }

    public Cursor getRecordOfTableWithCondition(String table, String column, String value) {
        // The value is a bound argument, but table and column are joined into the SQL text, so
        // they must be names from code.
        return database.query(table, null, column + " = ?", new String[]{value}, null, null, null);
    }

    public Cursor getAllRecordsOfTable(String table) {
        return database.query(table, null, null, null, null, null, null);
    }

    /**
     * Returns the number of rows changed.
     */
    public int updateFieldsOfTable(String table, ContentValues values, String column, String value) {
        // Returns 0 when no row holds that value.
        return database.update(table, values, column + " = ?", new String[]{value});
    }

    /**
     * Copies the database file into the app's external files folder.
     */
    public void copyDataToSDCard() throws IOException {
        // getExternalFilesDir(null) is the app's own external folder; REPLACE_EXISTING lets a
        // later export overwrite the earlier one.
        File target = new File(context.getExternalFilesDir(null), DATABASE_NAME);
        Files.copy(context.getDatabasePath(DATABASE_NAME).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
