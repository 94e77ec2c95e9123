/*
 * Shows a firing alarm over the lock screen and loops its tone. Stopping either re-arms a
 * repeating alarm or switches a one-shot alarm off, then finishes the page, and onDestroy releases
 * the player. The clock arrives as a Parcelable in the "alarm" extra, in the form AlarmReceiver
 * sends it.
 */
package com.belnelia.idolclock.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.util.MyUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 响铃页：显示闹钟时间和备注，循环播放铃声直到点停止
 */
public class AlarmRingActivity extends UMAnalyticsBaseActivity {

    private AlarmClock alarmClock;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the page appear over the keyguard, wake the display and keep it lit while the alarm
        // rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alarm_ring);
        // This is an unparcelled copy of the clock. If it were null, the next lines would throw,
        // so every caller must send the extra.
        alarmClock = getIntent().getParcelableExtra("alarm");
        TextView tv_alarm_ring_time = findViewById(R.id.tv_alarm_ring_time);
        TextView tv_alarm_ring_tag = findViewById(R.id.tv_alarm_ring_tag);
        tv_alarm_ring_time.setText(MyUtil.formatTime(alarmClock.getHour(), alarmClock.getMinute()));
        tv_alarm_ring_tag.setText(alarmClock.getTag());
        findViewById(R.id.btn_alarm_ring_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
            }
        });
        playRing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("响铃页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("响铃页面");
    }

    /**
     * 本地有铃声文件就播放它，否则播放系统默认闹钟声；音量 0..95 对应 0..1
     */
    private void playRing() {
        mediaPlayer = new MediaPlayer();
        try {
            String ringUrl = alarmClock.getRingUrl();
            // If a path is set but its file is gone, the page plays the default alarm tone instead
            // of failing.
            if (!TextUtils.isEmpty(ringUrl) && new File(ringUrl).exists()) {
                mediaPlayer.setDataSource(ringUrl);
            } else {
                mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            }
            // Using the alarm stream makes the tone follow the device's alarm volume rather than
            // its media volume.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            // For example, a stored volume of 57 gives 57 / 95 = 0.6 on both channels.
            float volume = alarmClock.getVolume() / 95f;
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重复的闹钟设置下一次，不重复的关闭
     */
    private void stopAlarm() {
        // Non-empty weeks mark a repeating alarm, which MyUtil re-arms. A one-shot alarm is
        // instead updated with false for its id.
        if (!TextUtils.isEmpty(alarmClock.getWeeks())) {
            MyUtil.startAlarmClock(this, alarmClock);
        } else {
            AlarmClockOperate.getInstance().updateAlarmClock(false, alarmClock.getId());
        }
        // finish leads to onDestroy, where the player is released and playback ends.
        finish();
    }

    /**
     * Routing back through stopAlarm means pressing back settles the alarm the same way as the
     * stop button.
     */
    @Override
    public void onBackPressed() {
        stopAlarm();
    }

    @Override
    protected void onDestroy() {
        // The player can still be null here if the activity is destroyed before playRing has run.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
