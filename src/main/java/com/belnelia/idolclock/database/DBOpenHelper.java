/*
 * Holds one SQLiteOpenHelper for the process and defines the alarm_clock, alarm_time and
 * used_star_ring tables. The Operate classes in this package get their database only through
 * getDatabase(), which builds the helper on first use from AidouApp's context.
 */
package com.belnelia.idolclock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnelia.idolclock.AidouApp;

/**
 * 闹钟、响铃时间、最近使用明星三张表
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "alarm_clock.db";
    /**
     * onUpgrade is empty, so raising this number changes no existing table.
     */
    private static final int DB_VERSION = 1;

    /**
     * Package-private so the Operate classes in the same package can name the tables.
     */
    static final String TABLE_ALARM_CLOCK = "alarm_clock";
    static final String TABLE_ALARM_TIME = "alarm_time";
    static final String TABLE_USED_STAR_RING = "used_star_ring";

    private static DBOpenHelper sInstance;

    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (sInstance == null) {
            sInstance = new DBOpenHelper(AidouApp.getContext());
        }
        // getWritableDatabase returns the open database it already holds after the first call;
        // opening a file that does not yet exist runs onCreate.
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ALARM_CLOCK + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " hour INTEGER, minute INTEGER, repeat TEXT, weeks TEXT, tag TEXT, default_tag INTEGER,"
                + " on_off INTEGER, volume INTEGER, vibrate INTEGER, nap INTEGER, nap_interval INTEGER,"
                + " nap_times INTEGER, ring_url TEXT, ring_name TEXT, ring_id INTEGER, ring_pager INTEGER,"
                + " ring_source_name TEXT, star_avatar TEXT, star_background TEXT, star_id INTEGER,"
                + " star_name TEXT, sole INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ALARM_TIME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " alarm_id INTEGER, alarm_time INTEGER)");
        // star_id is the primary key without autoincrement, so each star has at most one row and a
        // second insert with the same star_id is rejected.
        db.execSQL("CREATE TABLE " + TABLE_USED_STAR_RING + " (star_id INTEGER PRIMARY KEY,"
                + " name TEXT, head TEXT, default_head TEXT, background TEXT, default_background TEXT,"
                + " source_name TEXT, default_source_name TEXT, set_head_id INTEGER,"
                + " set_background_id INTEGER, create_time TEXT, lasttime TEXT, isset_sole INTEGER,"
                + " used_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
