/*
 * Turns an alarm broadcast into the ring screen. It looks up the broadcast's id among the stored
 * clocks and starts AlarmRingActivity with the matching clock as the "alarm" extra.
 */
package com.belnelia.idolclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.database.AlarmClockOperate;

/**
 * 闹钟到点：按 id 从数据库取出闹钟（当前保存的设置），打开响铃页
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String ALARM_ID = "alarm_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0. If no loaded clock has the id, nothing starts.
        int alarmID = intent.getIntExtra(ALARM_ID, 0);
        for (AlarmClock alarmClock : AlarmClockOperate.getInstance().loadAlarmClocks()) {
            if (alarmClock.getId() == alarmID) {
                Intent ringIntent = new Intent(context, AlarmRingActivity.class);
                // Needed because a receiver's context is not an activity, so the ring screen must
                // open in its own task.
                ringIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ringIntent.putExtra("alarm", alarmClock);
                context.startActivity(ringIntent);
                break;
            }
        }
    }
}
