package com.belnelia.idolclock;

import android.app.Activity;
import android.content.Intent;

import com.belnelia.idolclock.activity.AddAlarmClockActivity;
import com.belnelia.idolclock.adapter.AlarmAdapter;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.util.MyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the alarms: next ring time, weeks strings, labels, default tips, list rows. */
@RunWith(RobolectricTestRunner.class)
public class MyUtilTest {

    @Test
    public void nextRingIsTodayOrTomorrowOnATickedDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long thisMinute = c.getTimeInMillis();
        int h = c.get(Calendar.HOUR_OF_DAY), m = c.get(Calendar.MINUTE);
        int today = c.get(Calendar.DAY_OF_WEEK);
        // this minute has begun, so tomorrow; two minutes on is still to come, on the day it ticks
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(c.getTimeInMillis(), MyUtil.calculateCurrentTime(h, m));
        c.setTimeInMillis(thisMinute);
        c.add(Calendar.MINUTE, 2);
        assertEquals(c.getTimeInMillis(), next(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                String.valueOf(c.get(Calendar.DAY_OF_WEEK))));
        // only today ticked and its time passed: a week on
        c.setTimeInMillis(thisMinute);
        c.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(c.getTimeInMillis(), next(h, m, String.valueOf(today)));
    }

    @Test
    public void weeksFormsAndTimeFormat() {
        // a trailing comma still counts the last day; an unticked day and null do not repeat
        assertTrue(MyUtil.isRepeat("2,4,1,", Calendar.SUNDAY));
        assertFalse(MyUtil.isRepeat("2,4,1,", Calendar.TUESDAY));
        assertFalse(MyUtil.isRepeat(null, Calendar.MONDAY));
        assertEquals("00:05", MyUtil.formatTime(0, 5));
    }

    @Test
    public void repeatLabelsAndWeeksStrings() {
        AddAlarmClockActivity add = Robolectric.buildActivity(AddAlarmClockActivity.class).setup().get();
        int[] box = {0, R.id.cb_repeat_day_of_week_1, R.id.cb_repeat_day_of_week_2, R.id.cb_repeat_day_of_week_3,
                R.id.cb_repeat_day_of_week_4, R.id.cb_repeat_day_of_week_5, R.id.cb_repeat_day_of_week_6,
                R.id.cb_repeat_day_of_week_7};
        int[][] taps = {{1, 2, 3, 4, 5}, {6, 7}, {1, 2, 3, 4, 5}, {6, 1, 3}, {1, 3, 7}};
        String[][] want = {{"工作日", "2,3,4,5,6"}, {"每天", "2,3,4,5,6,7,1"}, {"周末", "7,1"},
                {"一 三 日", "2,4,1,"}, {"不重复", null}};
        for (int i = 0; i < taps.length; i++) {
            for (int day : taps[i]) {
                add.findViewById(box[day]).performClick();
            }
            // the alarm as it stands goes to the star picker with the ring image's tap
            TestSupport.click(add.findViewById(R.id.imv_setting_ring_bg));
            Intent toStars = shadowOf(add).getNextStartedActivity();
            AlarmClock alarm = toStars.getParcelableExtra("alarm");
            assertEquals(want[i][0], alarm.getRepeat());
            assertEquals(want[i][1], alarm.getWeeks());
        }
        // default tips: 9:00 is still morning, 9:01 is not
        assertEquals("早上好呀！宝贝要起床了~", add.getDefaultAlarmTips(9, 0));
        assertEquals("时间到了，我们又要见面啦~", add.getDefaultAlarmTips(9, 1));
    }

    @Test
    public void adapterRowTypesAndFooter() {
        List<AlarmClock> data = new ArrayList<>();
        AlarmAdapter adapter = new AlarmAdapter(Robolectric.buildActivity(Activity.class).get(), data);
        // no alarms: the single empty-state row
        assertEquals(1, adapter.getItemCount());
        assertEquals(AlarmAdapter.TYPE_ALARM_LAYOUT.NO_ALARM_LAYOUT.ordinal(), adapter.getItemViewType(0));
        data.add(new AlarmClock());
        data.add(new AlarmClock());
        // alarms, then a footer after them
        assertEquals(3, adapter.getItemCount());
        assertEquals(AlarmAdapter.TYPE_ALARM_LAYOUT.ALARM_LAYOUT.ordinal(), adapter.getItemViewType(0));
        assertEquals(AlarmAdapter.TYPE_ALARM_LAYOUT.FOOT_ALARM_LAYOUT.ordinal(), adapter.getItemViewType(2));
        // an empty list leaves the rows as they are
        adapter.setList(new ArrayList<AlarmClock>());
        assertEquals(3, adapter.getItemCount());
    }

    private static long next(int hour, int minute, String weeks) {
        AlarmClock c = new AlarmClock();
        c.setHour(hour);
        c.setMinute(minute);
        c.setWeeks(weeks);
        return MyUtil.getAlarmTimeFromAlarmClock(c).get(0).getAlarmTime();
    }
}
