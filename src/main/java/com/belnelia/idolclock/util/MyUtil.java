/*
 * Computes when an alarm should next ring and registers that time with AlarmManager.
 * calculateCurrentTime finds the next occurrence of a clock time. getNextRingTime then moves
 * repeating alarms forward to a selected weekday, testing each day with isRepeat. startAlarmClock
 * and clearAllSetOfAlarmClock build the same PendingIntent from the alarm id, so one cancels what
 * the other set. startAlarmClock also keeps one stored ring time per alarm through
 * AlarmTimeOperate.
 */
package com.belnelia.idolclock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.belnelia.idolclock.activity.AlarmReceiver;
import com.belnelia.idolclock.activity.MainActivity;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.database.AlarmTimeOperate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 闹钟时间计算与设置
 */
public class MyUtil {

    /**
     * 今天的 hour:minute，已过（或正是此刻）则取明天的
     */
    public static long calculateCurrentTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Less than or equal, so a time equal to now rolls forward: asking for 8:00 at exactly
        // 08:00:00.000 gives tomorrow, and asking for 7:30 at 08:00 also gives tomorrow 7:30.
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * 下一次响铃：不重复的为今天或明天，重复的为其后第一个勾选的星期
     */
    private static long getNextRingTime(AlarmClock alarmClock) {
        long time = calculateCurrentTime(alarmClock.getHour(), alarmClock.getMinute());
        if (TextUtils.isEmpty(alarmClock.getWeeks())) {
            return time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Moves forward one day at a time until the day is selected, at most 7 steps. With weeks
        // "2" (Monday) and the next 7:30 falling on a Saturday (7), two days are added. If no
        // entry matches any day, the loop stops after 7 steps and returns the same time a week
        // later.
        for (int i = 0; i < 7 && !isRepeat(alarmClock.getWeeks(), calendar.get(Calendar.DAY_OF_WEEK)); i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * weeks 为 Calendar 的星期数字，逗号分隔（"2,3,4,5,6"、"7,1"、"2,4,1,"），null 为不重复
     */
    public static boolean isRepeat(String weeks, int dayOfWeek) {
        if (TextUtils.isEmpty(weeks)) {
            return false;
        }
        // Entries are trimmed and compared as text, so "2, 4" matches 4. A trailing comma adds no
        // empty entry, because split drops trailing empty strings.
        for (String day : weeks.split(",")) {
            if (day.trim().equals(String.valueOf(dayOfWeek))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如 7、30 得 "07:30"
     */
    public static String formatTime(int hour, int minute) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static List<AlarmTime> getAlarmTimeFromAlarmClock(AlarmClock alarmClock) {
        List<AlarmTime> list = new ArrayList<>();
        list.add(new AlarmTime(alarmClock.getId(), getNextRingTime(alarmClock)));
        return list;
    }

    /**
     * 用 AlarmManager 设置闹钟的下一次响铃，并记下这个时间（替换该闹钟原有的）
     */
    public static void startAlarmClock(Context context, AlarmClock alarmClock) {
        long time = getNextRingTime(alarmClock);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getAlarmPendingIntent(context, alarmClock.getId());
        // From API 21 setAlarmClock is used. Its info intent opens MainActivity when the user taps
        // the upcoming alarm the system shows, and it uses the alarm id as its request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PendingIntent showIntent = PendingIntent.getActivity(context, alarmClock.getId(),
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, showIntent), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        // Delete then save, so each alarm keeps only its latest scheduled time.
        AlarmTimeOperate.getInstance().deleteAlarmTimeByAlarmID(alarmClock.getId());
        AlarmTimeOperate.getInstance().saveAlarmTime(new AlarmTime(alarmClock.getId(), time));
    }

    /**
     * 取消该闹钟已设置的响铃
     */
    public static void clearAllSetOfAlarmClock(Context context, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel matches the PendingIntent by request code and intent, not by extras, so it must
        // be built by the same helper as when the alarm was set.
        alarmManager.cancel(getAlarmPendingIntent(context, alarmId));
    }

    /**
     * 请求码为闹钟 id，设置与取消用的是同一个
     */
    private static PendingIntent getAlarmPendingIntent(Context context, int alarmId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.ALARM_ID, alarmId);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per alarm id and refreshes its extras.
        return PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
