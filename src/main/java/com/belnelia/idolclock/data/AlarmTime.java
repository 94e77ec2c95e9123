/*
 * Plain holder that pairs an alarm id with a time value. The row id is not set by the constructor
 * and stays 0 until setId is called.
 */
package com.belnelia.idolclock.data;

/**
 * 闹钟的下一次响铃时间（毫秒），每个闹钟一条
 */
public class AlarmTime {

    private int id;
    private int alarmID;
    private long alarmTime;

    public AlarmTime(int alarmID, long alarmTime) {
        this.alarmID = alarmID;
        this.alarmTime = alarmTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public long getAlarmTime() {
        return alarmTime;
    }
}
