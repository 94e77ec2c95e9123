/*
 * Maps alarm rows to AlarmClock objects and back through the shared writable database from
 * DBOpenHelper.getDatabase(). Reads and writes use matching column names: loadAlarmClocks reads
 * every column that toValues writes, plus id, which only SQLite assigns. Boolean fields are stored
 * as 1 or 0. The singleton holds no state of its own, so every call is a fresh query or write.
 */
package com.belnelia.idolclock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.belnelia.idolclock.data.AlarmClock;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟表的增删改查
 */
public class AlarmClockOperate {

    private static AlarmClockOperate sInstance;

    private AlarmClockOperate() {
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances; the instance is
     * made on the first call and kept for the life of the process.
     */
    public static synchronized AlarmClockOperate getInstance() {
        if (sInstance == null) {
            sInstance = new AlarmClockOperate();
        }
        return sInstance;
    }

    /**
     * 按保存顺序取出全部闹钟
     */
    public List<AlarmClock> loadAlarmClocks() {
        List<AlarmClock> list = new ArrayList<>();
        // Reads all columns of every row, lowest id first; an empty table gives an empty list.
        Cursor c = DBOpenHelper.getDatabase().query(DBOpenHelper.TABLE_ALARM_CLOCK, null, null, null, null, null, "id ASC");
        try {
            while (c.moveToNext()) {
                AlarmClock a = new AlarmClock();
                a.setId(c.getInt(c.getColumnIndex("id")));
                a.setHour(c.getInt(c.getColumnIndex("hour")));
                a.setMinute(c.getInt(c.getColumnIndex("minute")));
                a.setRepeat(c.getString(c.getColumnIndex("repeat")));
                a.setWeeks(c.getString(c.getColumnIndex("weeks")));
                a.setTag(c.getString(c.getColumnIndex("tag")));
                // Flag columns hold 1 or 0; any other stored number reads as false.
                a.setDefaultTag(c.getInt(c.getColumnIndex("default_tag")) == 1);
                a.setOnOff(c.getInt(c.getColumnIndex("on_off")) == 1);
                a.setVolume(c.getInt(c.getColumnIndex("volume")));
                a.setVibrate(c.getInt(c.getColumnIndex("vibrate")) == 1);
                a.setNap(c.getInt(c.getColumnIndex("nap")) == 1);
                a.setNapInterval(c.getInt(c.getColumnIndex("nap_interval")));
                a.setNapTimes(c.getInt(c.getColumnIndex("nap_times")));
                a.setRingUrl(c.getString(c.getColumnIndex("ring_url")));
                a.setRingName(c.getString(c.getColumnIndex("ring_name")));
                a.setRingID(c.getInt(c.getColumnIndex("ring_id")));
                a.setRingPager(c.getInt(c.getColumnIndex("ring_pager")));
                a.setRingSourceName(c.getString(c.getColumnIndex("ring_source_name")));
                a.setStarAvatar(c.getString(c.getColumnIndex("star_avatar")));
                a.setStarBackground(c.getString(c.getColumnIndex("star_background")));
                a.setStarID(c.getInt(c.getColumnIndex("star_id")));
                a.setStarName(c.getString(c.getColumnIndex("star_name")));
                a.setSole(c.getInt(c.getColumnIndex("sole")) == 1);
                list.add(a);
            }
        } finally {
            // Closed in finally so the cursor is released even if a column read throws.
            c.close();
        }
        return list;
    }

    /**
     * 新增闹钟，新行的 id 写回对象
     */
    public void saveAlarmClock(AlarmClock alarmClock) {
        // toValues has no id, so AUTOINCREMENT picks it; insert returns the new row id, or -1 when
        // the insert fails, and that -1 is then stored in the object.
        long id = DBOpenHelper.getDatabase().insert(DBOpenHelper.TABLE_ALARM_CLOCK, null, toValues(alarmClock));
        alarmClock.setId((int) id);
    }

    public void updateAlarmClock(AlarmClock alarmClock) {
        // Rewrites every column except id on the row whose id matches; if no row matches, nothing
        // changes and the returned count is ignored.
        DBOpenHelper.getDatabase().update(DBOpenHelper.TABLE_ALARM_CLOCK, toValues(alarmClock),
                "id=?", new String[]{String.valueOf(alarmClock.getId())});
    }

    /**
     * 只改开关
     */
    public void updateAlarmClock(boolean onOff, int id) {
        // Only on_off is in the values, so all other columns keep what is stored; true is written
        // as 1 and false as 0.
        ContentValues values = new ContentValues();
        values.put("on_off", onOff ? 1 : 0);
        DBOpenHelper.getDatabase().update(DBOpenHelper.TABLE_ALARM_CLOCK, values, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteAlarmClock(AlarmClock alarmClock) {
        // Removes only the alarm_clock row; its alarm_time rows are removed separately through
        // AlarmTimeOperate.deleteAlarmTimeByAlarmID.
        DBOpenHelper.getDatabase().delete(DBOpenHelper.TABLE_ALARM_CLOCK, "id=?", new String[]{String.valueOf(alarmClock.getId())});
    }

    private ContentValues toValues(AlarmClock a) {
        // Keys must match the column names created in DBOpenHelper.onCreate, because
        // loadAlarmClocks reads back by the same names.
        ContentValues v = new ContentValues();
        v.put("hour", a.getHour());
        v.put("minute", a.getMinute());
        v.put("repeat", a.getRepeat());
        v.put("weeks", a.getWeeks());
        v.put("tag", a.getTag());
        v.put("default_tag", a.isDefaultTag() ? 1 : 0);
        v.put("on_off", a.isOnOff() ? 1 : 0);
        v.put("volume", a.getVolume());
        v.put("vibrate", a.isVibrate() ? 1 : 0);
        v.put("nap", a.isNap() ? 1 : 0);
        v.put("nap_interval", a.getNapInterval());
        v.put("nap_times", a.getNapTimes());
        v.put("ring_url", a.getRingUrl());
        v.put("ring_name", a.getRingName());
        v.put("ring_id", a.getRingID());
        v.put("ring_pager", a.getRingPager());
        v.put("ring_source_name", a.getRingSourceName());
        v.put("star_avatar", a.getStarAvatar());
        v.put("star_background", a.getStarBackground());
        v.put("star_id", a.getStarID());
        v.put("star_name", a.getStarName());
        v.put("sole", a.isSole() ? 1 : 0);
        return v;
    }
}
