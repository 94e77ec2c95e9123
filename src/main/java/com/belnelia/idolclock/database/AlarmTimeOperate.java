/*
 * Stores rows that pair an alarm id with an alarm_time number, and reads them back sorted
 * ascending by that number, either for all alarms or for one. One alarm id can have several rows,
 * because saving never removes earlier rows; deleteAlarmTimeByAlarmID clears all rows of an alarm
 * at once.
 */
package com.belnelia.idolclock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.belnelia.idolclock.data.AlarmTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟下一次响铃时间表
 */
public class AlarmTimeOperate {

    private static AlarmTimeOperate sInstance;

    private AlarmTimeOperate() {
    }

    public static synchronized AlarmTimeOperate getInstance() {
        if (sInstance == null) {
            sInstance = new AlarmTimeOperate();
        }
        return sInstance;
    }

    /**
     * 全部响铃时间，最早的在前
     */
    public List<AlarmTime> getLastAlarmTime() {
        // Returns every row of every alarm; the first element has the smallest alarm_time, and an
        // empty table gives an empty list.
        return query(null, null, "alarm_time ASC");
    }

    public List<AlarmTime> getAlarmTimeByAlarID(int alarmID) {
        return query("alarm_id=?", new String[]{String.valueOf(alarmID)}, "alarm_time ASC");
    }

    public void saveAlarmTime(AlarmTime alarmTime) {
        ContentValues values = new ContentValues();
        values.put("alarm_id", alarmTime.getAlarmID());
        values.put("alarm_time", alarmTime.getAlarmTime());
        // The new row id, or -1 if the insert fails, is written back to the object.
        alarmTime.setId((int) DBOpenHelper.getDatabase().insert(DBOpenHelper.TABLE_ALARM_TIME, null, values));
    }

    public void deleteAlarmTimeByAlarmID(int alarmID) {
        DBOpenHelper.getDatabase().delete(DBOpenHelper.TABLE_ALARM_TIME, "alarm_id=?", new String[]{String.valueOf(alarmID)});
    }

    private List<AlarmTime> query(String selection, String[] args, String orderBy) {
        List<AlarmTime> list = new ArrayList<>();
        Cursor c = DBOpenHelper.getDatabase().query(DBOpenHelper.TABLE_ALARM_TIME, null, selection, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                // alarm_time is read as a long, which matches the INTEGER column.
                AlarmTime t = new AlarmTime(c.getInt(c.getColumnIndex("alarm_id")), c.getLong(c.getColumnIndex("alarm_time")));
                t.setId(c.getInt(c.getColumnIndex("id")));
                list.add(t);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
