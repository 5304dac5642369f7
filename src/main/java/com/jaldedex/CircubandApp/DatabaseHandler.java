/*
 * Keeps workout sessions in a plain SQLite database through SQLiteOpenHelper. Three tables are
 * defined (session, exercise_set and rep), but the methods here read and write only session rows.
 * Each method opens the database through the helper, builds ContentValues or a query, and maps
 * rows to Session objects. Start and end times are written as their toString text and read back by
 * parsing with the English pattern EEE MMM d HH:mm:ss z yyyy, so stored text must follow that
 * pattern to load.
 */
package com.jaldedex.CircubandApp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, and that drops all three
     * tables along with their data.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "sessionManager";

    // Table names
    private static final String TABLE_SESSION = "session";
    private static final String TABLE_REP = "rep";
    private static final String TABLE_SET = "exercise_set";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_BEST_REP = "bestRep";
    private static final String KEY_BEST_RFD = "rfd";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_RATE_OF_FORCE_DEVELOPMENT = "rateOfForceDevelopment";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_CREATED_AT = "createdAt";

    private static final String KEY_PEAK_TIME = "peakTime";
    private static final String KEY_FULL_TIME = "fullTime";
    private static final String KEY_CONNECTION_NUMBER = "connectionNumber";
    private static final String KEY_SESSIONID = "sessionid";
    private static final String KEY_SETID = "setid";

    private static final String KEY_SET_IN_SESSION = "setInSession";

    /**
     * IF NOT EXISTS lets onCreate run again from onUpgrade without error if a table is still
     * present.
     */
    private static final String CREATE_SESSION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SESSION
            + " (" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_BEST_RFD + " NUMERIC,"
            + KEY_BEST_REP + " NUMERIC," + KEY_START_TIME + " DATETIME," + KEY_END_TIME + " DATETIME" + ");";

    private static final String CREATE_SET_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SET
            + " (" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SESSIONID + " INTEGER,"
            + KEY_SET_IN_SESSION + " INTEGER," + KEY_START_TIME + " DATETIME," + KEY_END_TIME
            + " DATETIME" + ");";

    /**
     * Reps point to their set and session only through plain INTEGER columns; no foreign keys are
     * declared.
     */
    private static final String CREATE_REP_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_REP
            + " (" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SETID + " INTEGER,"
            + KEY_SESSIONID + " INTEGER," + KEY_PEAK_TIME + " DATETIME," + KEY_FULL_TIME
            + " DATETIME," + KEY_RATE_OF_FORCE_DEVELOPMENT + " NUMERIC," + KEY_UUID
            + " TEXT," + KEY_CONNECTION_NUMBER + " INTEGER," + KEY_END_TIME + " TEXT" + ");";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SESSION_TABLE);
        db.execSQL(CREATE_SET_TABLE);
        db.execSQL(CREATE_REP_TABLE);
    }

    /**
     * The old and new versions are ignored, so any version change wipes every table rather than
     * migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SET);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REP);

        // Create tables again
        onCreate(db);
    }

    // Adding new session
    void addSession(Session session) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is left out, so SQLite assigns the next INTEGER PRIMARY KEY value.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, session.getName()); // session Name
        values.put(KEY_BEST_RFD, session.getBestSessionRFD()); // Session Best RFD
        values.put(KEY_BEST_REP, session.getBestSessionRep()); // Session Best Rep
        values.put(KEY_START_TIME, session.getStartTime().toString()); // Start Time
        values.put(KEY_END_TIME, session.getEndTime().toString()); // End Time

        db.insert(TABLE_SESSION, null, values);
        db.close();
    }

    // Getting single session
    Session getSession(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Must match the text that toString wrote in addSession, or parse throws ParseException.
        SimpleDateFormat dateformat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
        Cursor cursor = db.query(TABLE_SESSION, new String[] { KEY_ID,
                        KEY_NAME, KEY_BEST_RFD, KEY_BEST_REP, KEY_START_TIME, KEY_END_TIME}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // An id with no row gives null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Session session = null;
        try {
            // Indexes follow the projection order: 0 id, 1 name, 2 rfd, 3 bestRep, 4 start, 5 end.
            // If either time fails to parse, the exception is printed and null is returned.
            session = new Session(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3), dateformat.parse(cursor.getString(4)), dateformat.parse(cursor.getString(5)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // return session
        cursor.close();
        return session;
    }



    // Getting All Sessions
    public List<Session> getAllSessions() {
        List<Session> sessionList = new ArrayList<Session>();

        String selectQuery = "SELECT  * FROM " + TABLE_SESSION;


        // Columns are found by name because SELECT * does not fix their order.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    Session session = new Session(cursor.getInt(cursor.getColumnIndex(KEY_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                            cursor.getDouble(cursor.getColumnIndex(KEY_BEST_RFD)),
                            cursor.getDouble(cursor.getColumnIndex(KEY_BEST_REP)),
                            dateFormat.parse(cursor.getString(cursor.getColumnIndex(KEY_START_TIME))),
                            dateFormat.parse(cursor.getString(cursor.getColumnIndex(KEY_END_TIME))));
                    sessionList.add(session);
                } catch(IllegalArgumentException e) {
                    Log.e("DB", "Null values in Table");
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sessionList;
    }

    public List<Session> getSortedSessions() {
        List<Session> sessionList = new ArrayList<Session>();

        // Sorts by bestRep from highest down and keeps at most 50 rows, so with 60 sessions only
        // the top 50 come back.
        String selectQuery = "SELECT  * FROM " + TABLE_SESSION + " ORDER BY " + KEY_BEST_REP + " DESC LIMIT 50";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                try {
                    Session session = new Session(cursor.getInt(cursor.getColumnIndex(KEY_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_NAME)),
                            cursor.getDouble(cursor.getColumnIndex(KEY_BEST_RFD)),
                            cursor.getDouble(cursor.getColumnIndex(KEY_BEST_REP)),
                            dateFormat.parse(cursor.getString(cursor.getColumnIndex(KEY_START_TIME))),
                            dateFormat.parse(cursor.getString(cursor.getColumnIndex(KEY_END_TIME))));
                    sessionList.add(session);
                } catch(IllegalArgumentException e) {
                    Log.e("DB", "Null values in Table");
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sessionList;
    }

    // Updating single session
    public int updateSession(Session session) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, session.getName());
        values.put(KEY_BEST_RFD, session.getBestSessionRFD());
        values.put(KEY_BEST_REP, session.getBestSessionRep());
        values.put(KEY_START_TIME, session.getStartTime().toString());
        values.put(KEY_END_TIME, session.getEndTime().toString());

        // updating row
        return db.update(TABLE_SESSION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(session.getID()) });
    }

    // Deleting single session
    public void deleteSession(Session session) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the id of the passed session is used; rows in exercise_set and rep that carry this
        // sessionid are left alone.
        db.delete(TABLE_SESSION, KEY_ID + " = ?",
                new String[] { String.valueOf(session.getID()) });
        db.close();
    }
}
