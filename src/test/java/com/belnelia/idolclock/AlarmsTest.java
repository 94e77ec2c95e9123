/*
 * Drives MainActivity, AddAlarmClockActivity and AlarmRingActivity under Robolectric, then checks
 * what they leave behind: list rows, AlarmClock and AlarmTime records, entries in the shadow
 * AlarmManager, toasts and media players. Alarms are either made through the add/edit screen or
 * written straight to the database with store before MainActivity starts. Child screens are
 * stepped by hand. open pauses and stops MainActivity and builds the screen from the captured
 * intent. back restarts MainActivity, hands it the result and resumes it. Alarm times are set
 * relative to the current clock.
 */
package com.belnelia.idolclock;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.belnelia.idolclock.activity.AddAlarmClockActivity;
import com.belnelia.idolclock.activity.AlarmReceiver;
import com.belnelia.idolclock.activity.AlarmRingActivity;
import com.belnelia.idolclock.activity.MainActivity;
import com.belnelia.idolclock.adapter.AlarmAdapter;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.database.AlarmTimeOperate;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.view.RemindDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static com.belnelia.idolclock.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The alarm list, add, edit, switch, delete and ringing, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    /**
     * The intent captured by open; back passes it to receiveResult so MainActivity sees the same
     * request it started.
     */
    private Intent pending;

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        TestSupport.serverDown();
        // Written before any test builds MainActivity, so its first start reads false for
        // GUIDANCE_IS_SHOW.
        new SharedPreferencesHelper(app, "AiDou").put(MainActivity.GUIDANCE_IS_SHOW, false);
    }

    @Test
    public void addAlarm() throws Exception {
        startMain();
        // the empty-state row opens the add screen
        AddAlarmClockActivity add = open(rv().getChildAt(0).findViewById(R.id.item_constraint_layout));
        // The asserted 07:30 shows the pickers store the index they settle on as the hour and
        // minute.
        scrollTo(add.findViewById(R.id.hour_picker), 7);
        scrollTo(add.findViewById(R.id.minute_picker), 30);
        // The first five day boxes; once saved they become weeks 2 to 6, as asserted below.
        for (int id : new int[]{R.id.cb_repeat_day_of_week_1, R.id.cb_repeat_day_of_week_2, R.id.cb_repeat_day_of_week_3,
                R.id.cb_repeat_day_of_week_4, R.id.cb_repeat_day_of_week_5}) {
            add.findViewById(id).performClick();
        }
        ((SeekBar) add.findViewById(R.id.sb_set_volume)).setProgress(76);
        ((EditText) add.findViewById(R.id.edt_setting_mark)).setText("跑步");
        save(add);

        assertEquals(Arrays.asList("07:30 工作日 跑步"), rows());
        AlarmClock saved = AlarmClockOperate.getInstance().loadAlarmClocks().get(0);
        assertEquals("2,3,4,5,6", saved.getWeeks());
        assertEquals(76, saved.getVolume());
        // The alarm's entry in AlarmManager must be the next 07:30 on one of its stored days.
        assertNextRing(scheduled(saved.getId()), 7, 30, "2,3,4,5,6");
        // (MainActivity's repeated permission request may put its prompt above it)
        Dialog remind = null;
        // Keeps the last RemindDialog among all shown dialogs; other dialog types pass over
        // without replacing it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            remind = d instanceof RemindDialog ? d : remind;
        }
        assertTrue(remind.isShowing());

        // an empty mark stores the default tip for the hour
        add = open(main.get().findViewById(R.id.tv_add_clock));
        // Only the hour picker is dragged on this second alarm.
        scrollTo(add.findViewById(R.id.hour_picker), 22);
        save(add);
        AlarmClock second = AlarmClockOperate.getInstance().loadAlarmClocks().get(1);
        assertEquals("晚安，夜已经深了~你准备什么时候睡觉呀？", second.getTag());
        assertTrue(second.isDefaultTag());
        // One AlarmManager entry for each enabled alarm: the 07:30 one and this one.
        assertEquals(2, shadowOf(am()).getScheduledAlarms().size());

        // with 30 alarms stored the add button only toasts
        for (int i = 0; i < 28; i++) {
            // Marks x0 to x27 at 08:00 to 08:27, written straight to the database; with the two
            // saved above, that makes 30.
            store(8, i, true, "x" + i, null);
        }
        click(main.get().findViewById(R.id.tv_add_clock));
        assertEquals("已达闹钟设置上限", ShadowToast.getTextOfLatestToast());
        nextStarted(null);
    }

    @Test
    public void editAlarm() throws Exception {
        // m is the current minute; h1 and h3 are the hours one and three ahead, wrapping past
        // midnight.
        int m = Calendar.getInstance().get(Calendar.MINUTE), h1 = hourIn(1), h3 = hourIn(3);
        store(h3, m, true, "甲", null);
        AlarmClock b = store(hourIn(5), m, true, "乙", "2,3,4,5,6,7,1");
        startMain();
        // 甲, three hours ahead, rings before 乙 at five hours, so it heads the list.
        assertEquals(Arrays.asList("甲", "乙"), tags());
        AddAlarmClockActivity edit = open(rv().getChildAt(1).findViewById(R.id.item_constraint_layout));
        assertEquals("乙", text(edit.getWindow().getDecorView(), R.id.edt_setting_mark));
        // Boxes 1, 4 and 7 sample the full week stored as 2,3,4,5,6,7,1.
        for (int id : new int[]{R.id.cb_repeat_day_of_week_1, R.id.cb_repeat_day_of_week_4, R.id.cb_repeat_day_of_week_7}) {
            assertTrue(((CheckBox) edit.findViewById(id)).isChecked());
        }
        scrollTo(edit.findViewById(R.id.hour_picker), h1);
        click(edit.findViewById(R.id.btn_add_clock_ok));
        // saving replaces the alarm's stored time
        assertEquals(1, AlarmTimeOperate.getInstance().getAlarmTimeByAlarID(b.getId()).size());
        back(edit);

        List<AlarmClock> stored = AlarmClockOperate.getInstance().loadAlarmClocks();
        assertEquals(2, stored.size());
        // Storage keeps insertion order, so index 1 is still 乙, now with its new hour.
        assertEquals(h1, stored.get(1).getHour());
        List<AlarmTime> times = AlarmTimeOperate.getInstance().getAlarmTimeByAlarID(b.getId());
        assertEquals(1, times.size());
        // The only stored time is the next h1:m, and AlarmManager holds that same moment.
        assertNextRing(times.get(0).getAlarmTime(), h1, m, null);
        assertEquals(times.get(0).getAlarmTime(), (long) scheduled(b.getId()));
        // the edited alarm rings soonest now, so the collapsed sheet shows it on top
        assertEquals(Arrays.asList(hhmm(h1, m) + " 每天 乙", hhmm(h3, m) + " 不重复 甲"), rows());
    }

    @Test
    public void switchAlarm() throws Exception {
        AlarmClock a = store(hourIn(2), 15, true, "甲", null);
        startMain();
        // The only row; its avatar image acts as the on/off toggle.
        View row = rv().getChildAt(0);
        click(row.findViewById(R.id.imv_item_clock_ring_avatar));
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(row.findViewById(R.id.item_constraint_layout).isSelected());
        // Switching off must clear the row's selected state, drop the AlarmManager entry and store
        // isOnOff as false.
        assertNull(scheduled(a.getId()));
        assertFalse(AlarmClockOperate.getInstance().loadAlarmClocks().get(0).isOnOff());

        click(row.findViewById(R.id.imv_item_clock_ring_avatar));
        assertEquals("已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(row.findViewById(R.id.item_constraint_layout).isSelected());
        // Switching back on schedules again for the next occurrence of the alarm's hour at :15.
        assertNextRing(scheduled(a.getId()), a.getHour(), 15, null);
        assertTrue(AlarmClockOperate.getInstance().loadAlarmClocks().get(0).isOnOff());
    }

    @Test
    public void deleteAlarm() throws Exception {
        // at least 30 minutes ahead whenever the test runs, so the order and the schedule hold throughout
        AlarmClock a = store(hourIn(1), 30, true, "甲", null);
        AlarmClock b = store(hourIn(2), 30, true, "乙", null);
        AlarmClock c = store(hourIn(3), 30, true, "丙", null);
        startMain();
        // collapsed, the top row (the next alarm) does not slide
        swipe(rv().getChildAt(0));
        assertEquals(0f, rv().getChildAt(0).findViewWithTag("slideContainer").getTranslationX(), 0f);
        View row = rv().getChildAt(1);
        View button = row.findViewById(R.id.item_slide);
        swipe(row);
        // The hidden delete button must have a laid-out width, and the row must slide left by
        // exactly that width, within half a pixel.
        assertTrue(button.getWidth() > 0);
        assertEquals(-button.getWidth(), row.findViewWithTag("slideContainer").getTranslationX(), 0.5f);
        // A tap at the button's centre. With no steps, only down and up are sent, 50 ms apart. The
        // point is put in RecyclerView coordinates by adding the row's and the button's offsets.
        touch(row.getLeft() + button.getLeft() + button.getWidth() / 2f, row.getTop() + button.getTop() + button.getHeight() / 2f, 0, 0);
        idle(500);

        // 乙 leaves the list, the database, its stored times and AlarmManager, while 甲 and 丙 stay
        // scheduled.
        assertEquals(Arrays.asList("甲", "丙"), tags());
        assertEquals(2, AlarmClockOperate.getInstance().loadAlarmClocks().size());
        assertTrue(AlarmTimeOperate.getInstance().getAlarmTimeByAlarID(b.getId()).isEmpty());
        assertNull(scheduled(b.getId()));
        assertNotNull(scheduled(a.getId()));
        assertNotNull(scheduled(c.getId()));
    }

    @Test
    public void listAndSheet() throws Exception {
        // A banner entry stored as JSON with valid true, so the collapsed home screen shows
        // imv_home_banner.
        new SharedPreferencesHelper(app, "AiDou").put(AidouConfig.HOME_BANNER_KEY, "{\"title\":\"t\",\"cover_path\":"
                + "\"http://app-site.example/b.png\",\"url\":\"http://app-site.example/p.html\",\"type\":2,\"valid\":true}");
        store(hourIn(3), 0, true, "甲", null);
        // The disabled 乙 is the soonest at one hour ahead, yet the enabled 丙 at two hours must
        // head the collapsed list.
        store(hourIn(1), 0, false, "乙", null);
        store(hourIn(2), 0, true, "丙", null);
        startMain();
        View banner = main.get().findViewById(R.id.imv_home_banner);
        // collapsed: the enabled alarm that rings soonest on top, in the top-row layout
        assertEquals(Arrays.asList("丙", "甲", "乙"), tags());
        assertTrue(rv().getChildViewHolder(rv().getChildAt(0)) instanceof AlarmAdapter.LastItemViewholder);
        assertEquals(View.VISIBLE, banner.getVisibility());

        click(main.get().findViewById(R.id.imv_main_arrows));
        idle(1000);
        // Expanded, the rows follow storage order, the top row uses the plain ItemViewholder, and
        // the banner is hidden.
        assertEquals(Arrays.asList("甲", "乙", "丙"), tags());
        assertTrue(rv().getChildViewHolder(rv().getChildAt(0)) instanceof AlarmAdapter.ItemViewholder);
        assertEquals(View.GONE, banner.getVisibility());

        click(main.get().findViewById(R.id.imv_main_arrows));
        idle(1000);
        // Collapsing again restores the soonest-first order and the banner.
        assertEquals(Arrays.asList("丙", "甲", "乙"), tags());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void alarmRings() throws Exception {
        Calendar now = Calendar.getInstance();
        // Both alarms use the current hour and minute, so both are due at once.
        int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
        // a ring file where DownloadRingUtils keeps them, and the default alarm sound
        File file = new File(app.getExternalFilesDir(null), "ring/r1.mp3");
        file.getParentFile().mkdirs();
        // An empty file is enough, because the shadow player needs only the media info registered
        // for its path.
        new FileOutputStream(file).close();
        DataSource fileSource = DataSource.toDataSource(file.getPath());
        DataSource defaultSource = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // ShadowMediaPlayer needs MediaInfo for each data source it is given; here each lasts 1000
        // ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(fileSource, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(defaultSource, new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer as it is created, so the newest one belongs to the ring screen
        // just opened.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        AlarmClock daily = store(h, m, true, "起床", "2,3,4,5,6,7,1");
        daily.setVolume(76);
        AlarmClockOperate.getInstance().updateAlarmClock(daily);
        // The one-time alarm plays the file. The daily one has no ring URL set and so plays the
        // default alarm sound.
        AlarmClock once = store(h, m, true, "吃药", null);
        once.setRingUrl(file.getPath());
        once.setVolume(95);
        AlarmClockOperate.getInstance().updateAlarmClock(once);
        startMain();

        // both alarms are due this minute: each opens its own ring screen, the first still ringing
        ActivityController<AlarmRingActivity> ring = fire(daily.getId(), null);
        View screen = ring.get().getWindow().getDecorView();
        assertEquals(hhmm(h, m), text(screen, R.id.tv_alarm_ring_time));
        assertEquals("起床", text(screen, R.id.tv_alarm_ring_tag));
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(defaultSource, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.001f);
        // The fired entry leaves the shadow AlarmManager, and nothing is set for the daily alarm
        // until its ring screen is stopped.
        assertNull(scheduled(daily.getId()));
        ActivityController<AlarmRingActivity> second = fire(once.getId(), ring);
        assertEquals("吃药", text(second.get().getWindow().getDecorView(), R.id.tv_alarm_ring_tag));
        MediaPlayer player2 = players.get(players.size() - 1);
        assertEquals(fileSource, shadowOf(player2).getDataSource());
        assertEquals(1f, shadowOf(player2).getLeftVolume(), 0.001f);
        // The first player keeps playing after the second ring screen starts.
        assertTrue(player.isPlaying() && player2.isPlaying());

        // the repeating alarm, stopped: set for its next day
        click(ring.get().findViewById(R.id.btn_alarm_ring_stop));
        ring.pause().stop().destroy();
        // Destroying the stopped screen releases its player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        long next = scheduled(daily.getId());
        assertNextRing(next, h, m, null);
        // Set again for h:m no more than a day away, which is tomorrow.
        assertTrue(next - System.currentTimeMillis() <= TimeUnit.DAYS.toMillis(1));

        // the one-time alarm, stopped: switched off in the list
        click(second.get().findViewById(R.id.btn_alarm_ring_stop));
        main.pause().resume();
        idle(500);
        assertNull(scheduled(once.getId()));
        List<String> tags = tags();
        assertEquals(2, tags.size());
        for (int i = 0; i < 2; i++) {
            // Only 起床 stays selected (on); 吃药, a one-time alarm, shows as off after ringing.
            assertEquals(tags.get(i).equals("起床"), rv().getChildAt(i).findViewById(R.id.item_constraint_layout).isSelected());
        }
    }

    /**
     * Fires what AlarmManager holds for the alarm and starts the ring screen its broadcast asks for, as the
     * manifest declares it: a singleTask start goes to the screen already open, as on Android.
     */
    private ActivityController<AlarmRingActivity> fire(int id, ActivityController<AlarmRingActivity> open) throws Exception {
        // Fires only the first scheduled entry that carries the id, then breaks out of the loop.
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am()).getScheduledAlarms()) {
            if (alarmId(s) == id) {
                shadowOf(am()).fireAlarm(s);
                break;
            }
        }
        idle(500);
        Intent start = nextStarted(AlarmRingActivity.class);
        // Reads launchMode from the manifest entry. When it is singleTask and a ring screen is
        // open, newIntent delivers to that screen and returns the same controller. Otherwise a new
        // screen is built and set up.
        if (open != null && app.getPackageManager().getActivityInfo(start.getComponent(), 0).launchMode
                == ActivityInfo.LAUNCH_SINGLE_TASK) {
            return open.newIntent(start);
        }
        return Robolectric.buildActivity(AlarmRingActivity.class, start).setup();
    }

    private static AlarmClock store(int hour, int minute, boolean on, String tag, String weeks) {
        AlarmClock c = new AlarmClock();
        c.setHour(hour);
        c.setMinute(minute);
        c.setOnOff(on);
        c.setTag(tag);
        c.setWeeks(weeks);
        // The label is 每天 for any weeks string; every call here passes either the full week or
        // null.
        c.setRepeat(weeks == null ? "不重复" : "每天");
        // Written directly to the database, bypassing the add screen.
        AlarmClockOperate.getInstance().saveAlarmClock(c);
        return c;
    }

    private static int hourIn(int hours) {
        // Wraps past midnight: at 23:xx, hourIn(3) is 26 % 24 = 2.
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + hours) % 24;
    }

    private void startMain() {
        // setup runs create, start and resume, so the list is built before the first check.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
    }

    /** Taps trigger on MainActivity and opens the add/edit screen it starts for a result. */
    private AddAlarmClockActivity open(View trigger) throws Exception {
        click(trigger);
        pending = nextStarted(AddAlarmClockActivity.class);
        // MainActivity is paused and stopped, as it would be when the add screen covers it.
        main.pause().stop();
        return Robolectric.buildActivity(AddAlarmClockActivity.class, pending).setup().get();
    }

    /** Saves on the add/edit screen and hands its result back to MainActivity. */
    private void save(AddAlarmClockActivity screen) throws Exception {
        click(screen.findViewById(R.id.btn_add_clock_ok));
        back(screen);
    }

    /** Hands the finished add/edit screen's result back to MainActivity. */
    private void back(AddAlarmClockActivity screen) {
        // The screen must have finished itself after saving.
        assertTrue(screen.isFinishing());
        main.restart();
        // receiveResult with the captured intent routes the result to
        // MainActivity.onActivityResult for the request that started the screen.
        shadowOf(main.get()).receiveResult(pending, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        main.resume();
        idle(500);
    }

    /** Drags a picker to the top, then down to position; released without speed, it settles at once. */
    private static void scrollTo(View picker, int position) {
        for (int n : new int[]{-99, position}) {
            long t = SystemClock.uptimeMillis();
            // Rows are a third of the picker height, as in ScrollPickerView.getItemHeight, and
            // moving the finger up n rows raises the position by n. For a 150 px picker, -99 moves
            // the finger 4950 px down and clamps at 0; then 7 moves it 350 px up to 7.
            float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f, y2 = y - n * (picker.getHeight() / 3);
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y2, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y2, 0));
        }
    }

    /** Drags a row 200 px leftwards in ten steps. */
    private void swipe(View row) {
        // Starts 40 px in from the row's right edge at its vertical centre, in RecyclerView
        // coordinates.
        touch(row.getWidth() - 40, row.getTop() + row.getHeight() / 2f, -200, 10);
        idle(500);
    }

    private void touch(float x, float y, float dx, int steps) {
        long t = SystemClock.uptimeMillis();
        rv().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Each move is dx/steps farther than the last and 50 ms later, so the gesture spans
            // real time and the list can read its speed.
            rv().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / steps, y, 0));
        }
        rv().dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 50 + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private RecyclerView rv() {
        return main.get().findViewById(R.id.recyclerview);
    }

    /** The alarm rows as shown, top to bottom: "time repeat mark". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv().getChildCount(); i++) {
            View r = rv().getChildAt(i);
            // Only children with a time view count as alarm rows.
            if (r.findViewById(R.id.tv_item_clock_time) != null) {
                rows.add(text(r, R.id.tv_item_clock_time) + " " + text(r, R.id.tv_item_clock_repeat)
                        + " " + text(r, R.id.tv_item_clock_title));
            }
        }
        return rows;
    }

    /** The marks of the alarm rows, top to bottom. */
    private List<String> tags() {
        List<String> tags = new ArrayList<>();
        for (String r : rows()) {
            // A mark is whatever follows the last space, so a mark that contains a space would be
            // cut.
            tags.add(r.substring(r.lastIndexOf(' ') + 1));
        }
        return tags;
    }

    /** When AlarmManager rings the alarm, or null when nothing is set for it. */
    private Long scheduled(int id) {
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am()).getScheduledAlarms()) {
            if (alarmId(s) == id) {
                // The first entry with the id gives its trigger time in milliseconds.
                return s.getTriggerAtMs();
            }
        }
        return null;
    }

    private static int alarmId(ShadowAlarmManager.ScheduledAlarm s) {
        // The alarm id travels in the ALARM_ID extra of the PendingIntent's saved intent; the
        // value is -1 when the extra is absent.
        return shadowOf(s.operation).getSavedIntent().getIntExtra(AlarmReceiver.ALARM_ID, -1);
    }

    private AlarmManager am() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }
}
