/*
 * Builds the screen that creates or edits one alarm and writes every choice into a single
 * AlarmClock held in a field: hour and minute come from two bitmap scroll pickers, weekdays from
 * seven check boxes, volume from a seek bar and a note from a text field. initData decides whether
 * to edit an alarm passed in the intent under "alarm" or to start a fresh one with defaults.
 * initView then copies that object into the widgets and wires listeners that keep it updated.
 * Picking a ring opens SelectStarActivity for a result; the returned alarm replaces the held one
 * and its ring URL goes to a downloader. Saving inserts or updates the alarm and its times, calls
 * back into MainActivity and finishes; a reward video ad loaded on the first resume can also
 * trigger that save.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.TTAdManagerHolder;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.data.UsedStarRing;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.database.AlarmTimeOperate;
import com.belnelia.idolclock.database.UsedStarRingOperate;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.util.DownloadRingUtils;
import com.belnelia.idolclock.util.KeyboardUtil;
import com.belnelia.idolclock.util.MyUtil;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.belnelia.idolclock.util.ToastUtils;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.AdRemindDialog;
import com.belnelia.idolclock.view.BitmapScrollPicker;
import com.belnelia.idolclock.view.ScrollPickerView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Screen for adding or editing an alarm clock.
 */
public class AddAlarmClockActivity extends UMAnalyticsBaseActivity {

    /**
     * Log tag used only by the reward video load callbacks.
     */
    private static final String TAG = "AddAlarmClockActivity";

    private ScrollView scrollview_add_alarm_clock;
    private SeekBar sb_set_volume;
    private EditText edt_setting_mark;
    private ImageView imv_setting_ring_bg;
    private ImageView imv_setting_ring_blur_bg;
    private TextView tv_setting_ring_name;
    private TextView tv_setting_ring_flag;
    private TextView tv_setting_ring_source;
    private BitmapScrollPicker hour_picker;
    private BitmapScrollPicker minute_picker;
    /**
     * Twenty-four merged two-digit images for hours 00 to 23, filled by initData so that a list
     * index equals the hour it shows.
     */
    final CopyOnWriteArrayList<Bitmap> hour_num_bitmaps = new CopyOnWriteArrayList<>();
    /**
     * Sixty merged two-digit images for minutes 00 to 59; a list index equals the minute it shows.
     */
    final CopyOnWriteArrayList<Bitmap> minute_num_bitmaps = new CopyOnWriteArrayList<>();
    /**
     * The ten single-digit images, where index n holds digit n; the hour and minute lists are
     * merged from these.
     */
    final CopyOnWriteArrayList<Bitmap> num_bitmaps = new CopyOnWriteArrayList<>();

    private Button btn_add_clock_ok;
    private ImageView imv_add_clock_cancel;


    private CheckBox cb_repeat_day_of_week_1, cb_repeat_day_of_week_2, cb_repeat_day_of_week_3,
            cb_repeat_day_of_week_4, cb_repeat_day_of_week_5, cb_repeat_day_of_week_6,
            cb_repeat_day_of_week_7;

    /**
     * Scratch buffer that setRepeat reuses for both the repeat label and the weeks string,
     * clearing it with setLength(0) before each use.
     */
    private StringBuilder mRepeatStr;
    /**
     * Maps day number 1 (Monday) to 7 (Sunday) to that day's label fragment; as a TreeMap it
     * iterates in key order, so the joined label always runs Monday first, whatever order the
     * boxes were ticked in.
     */
    private TreeMap<Integer, String> mMap;


    /**
     * The one alarm this screen edits; onActivityResult replaces the whole object, so later picker
     * changes and the save act on the returned instance.
     */
    private AlarmClock alarmClock;
    /**
     * -1 means the hour picker has not given a value yet; setTime then fills it in from the
     * current clock.
     */
    private int hourOfDay = -1;
    private int minute = -1;


    /**
     * Whether the alarm repeats on each weekday
     */
    private Boolean isMondayChecked = false,
            isTuesdayChecked = false,
            isWednesdayChecked = false,
            isThursdayChecked = false,
            isFridayChecked = false,
            isSaturdayChecked = false,
            isSundayChecked = false;

    /**
     * Posts the delayed scroll-to-bottom runnables on the thread that created the activity.
     */
    private Handler handler = new Handler();
    /**
     * True when the intent carried an "alarm" extra; initView restores the stored volume into the
     * seek bar only in that case.
     */
    private boolean isEdit = false;

    private TTAdNative mTTAdNative;

    // reward video ad slot for vertical orientation
    private String mVerticalCodeId = "YOUR_REWARD_VIDEO_CODE_ID";

    /**
     * Selects which AdSlot loadAd builds; the express variant differs only by an accepted view
     * size.
     */
    private boolean mIsExpress = false; // whether to request template-rendered (express) ads

    private AdRemindDialog adRemindDialog;
    /**
     * Holds the last value passed to onRewardVerify and is reset to false each time an ad is
     * shown.
     */
    private boolean isRewardVerify = false;
    /**
     * Makes onResume request an ad only once; later ads are requested only from showRewardVideoAd
     * when none is ready.
     */
    private boolean isInitAdLoading = false;
    /**
     * The loaded reward ad, or null when none has loaded yet or the last one has already been
     * shown, so each loaded ad is shown at most once.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Keeps the "download active" toast to one per download until onIdle clears it.
     */
    private boolean mHasShowDownloadActive = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusbarUtils.setWhiteStatus(this);
        setContentView(R.layout.activity_add_alarm_clock);
        initAdData();
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page timer, which onPause ends under the same page name.
        MobclickAgent.onPageStart("\u6dfb\u52a0\u95f9\u949f\u9875\u9762");
        if (!isInitAdLoading) {
            isInitAdLoading = true;
            loadAd(mVerticalCodeId, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u6dfb\u52a0\u95f9\u949f\u9875\u9762");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                Bundle bundle = data.getExtras();
                alarmClock = bundle.getParcelable("object");
                UsedStarRing usedStarRing = bundle.getParcelable("selectedStar");
                // Records the chosen star ring with a usage timestamp before the preview is
                // updated.
                saveUsedStarRing(usedStarRing);
                if (imv_setting_ring_bg != null) {
                    MobclickAgent.onEvent(this, "changeRingtone_event");
                    RoundedCornersTransformation cornersTransform = new RoundedCornersTransformation(
                            20, 0, RoundedCornersTransformation.CornerType.ALL);
                    // Centre-crops the star background and rounds all corners by 20 px; a null URL
                    // shows the fallback and a failed load shows the error image, which differs
                    // from the one initView uses.
                    GlideApp.with(this).load(alarmClock.getStarBackground())
                            .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), cornersTransform)))
                            .placeholder(R.mipmap.choosering_bg).error(R.mipmap.star).fallback(R.mipmap.choosering_bg).into(imv_setting_ring_bg);
                    if (!TextUtils.isEmpty(alarmClock.getRingName())) {
                        tv_setting_ring_name.setVisibility(View.VISIBLE);
                        // Label is the star name, a separator and the ring's file name with its
                        // extension removed by Utils.getFileNameNoEx.
                        tv_setting_ring_name.setText(alarmClock.getStarName() + "\u00b7" + Utils.getFileNameNoEx(alarmClock.getRingName()));
                        // A sole ring shows the flag view; any other ring shows its source name in
                        // place of the flag.
                        if (alarmClock.isSole()) {
                            tv_setting_ring_flag.setVisibility(View.VISIBLE);
                            tv_setting_ring_source.setVisibility(View.GONE);
                        } else {
                            tv_setting_ring_flag.setVisibility(View.GONE);
                            tv_setting_ring_source.setVisibility(View.VISIBLE);
                            tv_setting_ring_source.setText("\u6765\u6e90\uff1a" + alarmClock.getRingSourceName());
                        }
                    } else {
                        tv_setting_ring_name.setVisibility(View.GONE);
                        tv_setting_ring_flag.setVisibility(View.GONE);
                    }
                    // Starts a download only when a ring URL exists; on success the listener swaps
                    // that URL for the local file path.
                    if (!TextUtils.isEmpty(alarmClock.getRingUrl())) {
                        setStatusByResult(alarmClock.getRingUrl());
                    }
                }
            }
            // Runs for any request code that returns RESULT_OK: the blur layer shows only when the
            // alarm has a star background.
            if (!TextUtils.isEmpty(alarmClock.getStarBackground())) {
                imv_setting_ring_blur_bg.setVisibility(View.VISIBLE);
            } else {
                imv_setting_ring_blur_bg.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Gives the ring URL to a new DownloadRingUtils whose callbacks go to ringDownloadListen,
     * which updates alarmClock with the outcome.
     */
    private void setStatusByResult(String url) {
        DownloadRingUtils downloadRingUtils = new DownloadRingUtils(AddAlarmClockActivity.this);
        downloadRingUtils.setOnRingDownloadListen(ringDownloadListen);
        downloadRingUtils.setDownloadUrl(url);
    }

    /**
     * Receives the ring download outcome and keeps alarmClock and the ring preview views
     * consistent with it.
     */
    private DownloadRingUtils.OnRingDownloadListen ringDownloadListen = new DownloadRingUtils.OnRingDownloadListen() {

        @Override
        public void onComplete(String ringPath) {
            Log.i("DownloadRingUtils", "onComplete: ringPath=" + ringPath);
            // An empty path leaves the alarm's remote URL unchanged; a non-empty one points the
            // alarm at the downloaded file.
            if (!TextUtils.isEmpty(ringPath)) {
                alarmClock.setRingUrl(ringPath);
            }
        }

        @Override
        public void onError(ANError error) {
            Log.i("DownloadRingUtils", "onError: " + error.getErrorDetail());
            // On failure every ring and star field is reset (ids to -1, ring page to 0, texts to
            // empty), so the alarm does not keep a ring whose file never arrived.
            alarmClock.setRingID(-1);
            alarmClock.setRingName("");
            alarmClock.setRingPager(0);
            alarmClock.setRingSourceName("");
            alarmClock.setRingUrl("");
            alarmClock.setStarAvatar("");
            alarmClock.setStarBackground("");
            alarmClock.setStarID(-1);
            alarmClock.setStarName("");

            // The preview is returned to its no-ring state to match the cleared fields.
            tv_setting_ring_name.setVisibility(View.GONE);
            tv_setting_ring_flag.setVisibility(View.GONE);
            tv_setting_ring_source.setVisibility(View.GONE);

            imv_setting_ring_blur_bg.setVisibility(View.INVISIBLE);
            imv_setting_ring_bg.setImageResource(R.mipmap.choosering_bg);
        }
    };

    private void initData() {

        // Each decodeResource call goes through this activity's getResources override.
        Bitmap bit0 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_0);
        Bitmap bit1 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_1);
        Bitmap bit2 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_2);
        Bitmap bit3 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_3);
        Bitmap bit4 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_4);
        Bitmap bit5 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_5);
        Bitmap bit6 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_6);
        Bitmap bit7 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_7);
        Bitmap bit8 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_8);
        Bitmap bit9 = BitmapFactory.decodeResource(getResources(), R.mipmap.gray_9);

        num_bitmaps.add(bit0);
        num_bitmaps.add(bit1);
        num_bitmaps.add(bit2);
        num_bitmaps.add(bit3);
        num_bitmaps.add(bit4);
        num_bitmaps.add(bit5);
        num_bitmaps.add(bit6);
        num_bitmaps.add(bit7);
        num_bitmaps.add(bit8);
        num_bitmaps.add(bit9);

        // hour digits 00..23
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 10; j++) {
                Bitmap hourBitmap = null;
                if (i < 2) {
                    hourBitmap = Utils.mergeBitmap(num_bitmaps.get(i), num_bitmaps.get(j));
                } else {
                    if (j < 4) {
                        hourBitmap = Utils.mergeBitmap(num_bitmaps.get(i), num_bitmaps.get(j));
                    }
                }
                if (hourBitmap != null) {
                    hour_num_bitmaps.add(hourBitmap);
                }
            }
        }

        // minute digits 00..59
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 10; j++) {
                Bitmap minuteBitmap = null;
                if (i < 6) {
                    minuteBitmap = Utils.mergeBitmap(num_bitmaps.get(i), num_bitmaps.get(j));
                }
                if (minuteBitmap != null) {
                    minute_num_bitmaps.add(minuteBitmap);
                }
            }
        }

        Bundle bundle = getIntent().getExtras();
        // The presence of the "alarm" key alone selects edit mode; the alarm's existing schedule
        // is cleared by id first, and saveAlarm will set it up again.
        if (bundle != null && bundle.containsKey("alarm")) {
            alarmClock = bundle.getParcelable("alarm");
            if (alarmClock != null) {
                MyUtil.clearAllSetOfAlarmClock(AddAlarmClockActivity.this, alarmClock.getId());
            }
            isEdit = true;
        } else {
            // New alarm defaults: switched on, empty tag, the no-repeat label with no weeks,
            // volume 9, no vibration, snooze on at interval 10 with snooze times -1; saveAlarm
            // inserts it when its id is 0.
            alarmClock = new AlarmClock();
            alarmClock.setOnOff(true);
            alarmClock.setTag("");
            alarmClock.setRepeat("\u4e0d\u91cd\u590d");
            alarmClock.setWeeks(null);
            alarmClock.setVolume(9);
            alarmClock.setVibrate(false);
            alarmClock.setNap(true);
            alarmClock.setNapInterval(10);
            alarmClock.setNapTimes(-1);
            isEdit = false;
        }
    }

    /**
     * Binds the widgets, fills the pickers before selecting positions, copies alarmClock into
     * every control and attaches the listeners that write back into it.
     */
    private void initView() {
        hour_picker = findViewById(R.id.hour_picker);
        minute_picker = findViewById(R.id.minute_picker);

        hour_picker.setData(hour_num_bitmaps);
        minute_picker.setData(minute_num_bitmaps);

        imv_setting_ring_bg = findViewById(R.id.imv_setting_ring_bg);
        imv_setting_ring_blur_bg = findViewById(R.id.imv_setting_ring_blur_bg);

        // The current alarm is passed to the picker screen, and its reply comes back to
        // onActivityResult with request code 0.
        imv_setting_ring_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(AddAlarmClockActivity.this, SelectStarActivity.class);
                    intent.putExtra("alarm", alarmClock);
                    startActivityForResult(intent, 0);
                }
            }
        });

        imv_add_clock_cancel = findViewById(R.id.imv_add_clock_cancel);
        imv_add_clock_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fast double-click guard stops one tap from finishing twice; leaving here
                // saves nothing.
                if (!Utils.isFastDoubleClick())

                    finish();
            }
        });

        btn_add_clock_ok = findViewById(R.id.btn_add_clock_ok);

        btn_add_clock_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard prevents duplicate saves from rapid taps.
                if (!Utils.isFastDoubleClick()) {
                    saveAlarm();
                }
            }
        });

        tv_setting_ring_name = findViewById(R.id.tv_setting_ring_name);
        tv_setting_ring_flag = findViewById(R.id.tv_setting_ring_flag);
        tv_setting_ring_source = findViewById(R.id.tv_setting_ring_source);

        cb_repeat_day_of_week_1 = findViewById(R.id.cb_repeat_day_of_week_1);
        cb_repeat_day_of_week_2 = findViewById(R.id.cb_repeat_day_of_week_2);
        cb_repeat_day_of_week_3 = findViewById(R.id.cb_repeat_day_of_week_3);
        cb_repeat_day_of_week_4 = findViewById(R.id.cb_repeat_day_of_week_4);
        cb_repeat_day_of_week_5 = findViewById(R.id.cb_repeat_day_of_week_5);
        cb_repeat_day_of_week_6 = findViewById(R.id.cb_repeat_day_of_week_6);
        cb_repeat_day_of_week_7 = findViewById(R.id.cb_repeat_day_of_week_7);

        // mMap and the buffer must exist before setWeekButton, because its call to checkChange
        // writes into mMap straight away.
        mRepeatStr = new StringBuilder();
        mMap = new TreeMap<>();
        // Boxes 1 to 7 are Monday to Sunday; the Calendar constants run Monday 2 through Saturday
        // 7, with Sunday 1.
        setWeekButton(cb_repeat_day_of_week_1, Calendar.MONDAY);
        setWeekButton(cb_repeat_day_of_week_2, Calendar.TUESDAY);
        setWeekButton(cb_repeat_day_of_week_3, Calendar.WEDNESDAY);
        setWeekButton(cb_repeat_day_of_week_4, Calendar.THURSDAY);
        setWeekButton(cb_repeat_day_of_week_5, Calendar.FRIDAY);
        setWeekButton(cb_repeat_day_of_week_6, Calendar.SATURDAY);
        setWeekButton(cb_repeat_day_of_week_7, Calendar.SUNDAY);

        scrollview_add_alarm_clock = findViewById(R.id.scrollview_add_alarm_clock);

        sb_set_volume = findViewById(R.id.sb_set_volume);

        // The stored volume is restored only when editing and above 0; otherwise the seek bar
        // keeps its layout default.
        if (alarmClock != null && alarmClock.getVolume() > 0 && isEdit) {
            sb_set_volume.setProgress(alarmClock.getVolume());
        }

        sb_set_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Caps the volume at 95; the setProgress call re-enters this callback with 95,
                // which passes the check.
                if (i > 95) {
                    sb_set_volume.setProgress(95);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        edt_setting_mark = findViewById(R.id.edt_setting_mark);

        edt_setting_mark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Waits 200 ms after the note gains focus, then scrolls to the bottom so the
                    // field stays in view.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollview_add_alarm_clock.fullScroll(ScrollView.FOCUS_DOWN);

                        }
                    }, 200L);
                }
            }
        });

        KeyboardUtil keyboardUtil = new KeyboardUtil(this);

        // Applies the same delayed scroll whenever the keyboard appears; hiding it needs no
        // action.
        keyboardUtil.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int height) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollview_add_alarm_clock.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 200L);
            }

            @Override
            public void onKeyboardHide() {

            }
        });
        if (alarmClock != null) {
            // Picker positions equal hour and minute because the bitmap lists are indexed that
            // way; copying them into the fields keeps setTime from replacing them with the clock
            // time.
            hour_picker.setSelectedPosition(alarmClock.getHour());
            minute_picker.setSelectedPosition(alarmClock.getMinute());

            hourOfDay = alarmClock.getHour();
            minute = alarmClock.getMinute();

        } else {
            // Used only when no alarm object exists, and then hourOfDay and minute stay -1 until a
            // picker reports.
            hour_picker.setSelectedPosition(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            minute_picker.setSelectedPosition(Calendar.getInstance().get(Calendar.MINUTE));

        }
        hour_picker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView view, int position) {
                MobclickAgent.onEvent(AddAlarmClockActivity.this, "setHour_event");
                // Every selection rewrites hour, minute and the default tag through setTime.
                hourOfDay = position;
                setTime();
            }
        });

        minute_picker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView view, int position) {
                MobclickAgent.onEvent(AddAlarmClockActivity.this, "setMinute_event");
                minute = position;
                setTime();
            }
        });

        RoundedCornersTransformation cornersTransform = new RoundedCornersTransformation(
                20, 0, RoundedCornersTransformation.CornerType.ALL);
        // The blur layer shows only when a star background is set, matching the rule in
        // onActivityResult.
        if (!TextUtils.isEmpty(alarmClock.getStarBackground())) {
            imv_setting_ring_blur_bg.setVisibility(View.VISIBLE);
        } else {
            imv_setting_ring_blur_bg.setVisibility(View.INVISIBLE);
        }
        GlideApp.with(this).load(alarmClock.getStarBackground())
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), cornersTransform)))
                .placeholder(R.mipmap.choosering_bg).error(R.mipmap.choosering_bg).fallback(R.mipmap.choosering_bg).into(imv_setting_ring_bg);
        if (!TextUtils.isEmpty(alarmClock.getRingName())) {
            tv_setting_ring_name.setVisibility(View.VISIBLE);
            tv_setting_ring_name.setText(alarmClock.getStarName() + "\u00b7" + Utils.getFileNameNoEx(alarmClock.getRingName()));
            if (alarmClock.isSole()) {
                tv_setting_ring_flag.setVisibility(View.VISIBLE);
                tv_setting_ring_source.setVisibility(View.GONE);
            } else {
                tv_setting_ring_flag.setVisibility(View.GONE);
                tv_setting_ring_source.setVisibility(View.VISIBLE);
                tv_setting_ring_source.setText("\u6765\u6e90\uff1a" + alarmClock.getRingSourceName());
            }
        } else {
            tv_setting_ring_name.setVisibility(View.GONE);
            tv_setting_ring_flag.setVisibility(View.GONE);
        }
        // Only a note the user typed is put back in the field, so a default tip is never prefilled
        // and saving with the field empty rebuilds the tip from the final time.
        if (!TextUtils.isEmpty(alarmClock.getTag()) && !alarmClock.isDefaultTag()) {
            edt_setting_mark.setText(alarmClock.getTag());
        }
    }

    /**
     * Fills a missing half from the clock: if only the hour was picked at 10:15, minute becomes 15
     * + 1 = 16. It then writes both to the alarm and resets the tag to the default tip for that
     * time.
     */
    private void setTime() {
        if (hourOfDay == -1) {
            hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }
        if (minute == -1) {
            minute = Calendar.getInstance().get(Calendar.MINUTE) + 1;
        }
        alarmClock.setHour(hourOfDay);
        alarmClock.setMinute(minute);
        alarmClock.setTag(getDefaultAlarmTips(hourOfDay, minute));
    }

    /**
     * Reached from the OK button and from onRewardVerify. A typed note wins over the default tip,
     * the alarm is always switched on, and the seek bar supplies the volume.
     */
    private void saveAlarm() {
        if (!TextUtils.isEmpty(edt_setting_mark.getText().toString())) {
            alarmClock.setTag(edt_setting_mark.getText().toString());
            alarmClock.setDefaultTag(false);
        } else {
            alarmClock.setTag(getDefaultAlarmTips(alarmClock.getHour(), alarmClock.getMinute()));
            alarmClock.setDefaultTag(true);
        }

        if (!alarmClock.isOnOff()) {
            alarmClock.setOnOff(true);
        }
        if (sb_set_volume != null) {
            alarmClock.setVolume(sb_set_volume.getProgress());
        }

        // An id of 0 marks an alarm that has not been stored yet, so it is inserted; any other id
        // is updated in place.
        if (alarmClock.getId() == 0) {
            AlarmClockOperate.getInstance().saveAlarmClock(alarmClock);
            MobclickAgent.onEvent(this, "addClock_event");
        } else {
            MobclickAgent.onEvent(this, "updataClock_event");
            AlarmClockOperate.getInstance().updateAlarmClock(alarmClock);

        }
        // The alarm times are rewritten only after the alarm itself is stored.
        saveAlarmTime(alarmClock);

        setResult(RESULT_OK);
        // Reached through a static field of MainActivity, which must be set when this runs or the
        // save ends in an exception before finish.
        MainActivity.sSaveClockCallBack.startClock();
        finish();
    }

    /**
     * Ignores null. Otherwise it stamps the current time, inserts a record when no row exists for
     * the star id, and updates it when one does.
     */
    private void saveUsedStarRing(UsedStarRing usedStarRing) {
        if (usedStarRing != null) {
            usedStarRing.setUsedTime(System.currentTimeMillis());
            int starID = usedStarRing.getStarId();
            List<UsedStarRing> usedStarRingList = UsedStarRingOperate.getInstance()
                    .getUsedStarRingByStarID(starID);
            if (usedStarRingList == null || usedStarRingList.size() == 0) {
                UsedStarRingOperate.getInstance().saveUsedStarRing(usedStarRing);
            } else {
                UsedStarRingOperate.getInstance().updateUsedStarRing(usedStarRing);
            }
        }
    }

    /**
     * When the time list is empty or null, nothing is written. If the lookup for old times returns
     * null, each time is inserted directly. Otherwise the alarm's stored times are deleted by its
     * alarm id and each time is saved again.
     */
    private void saveAlarmTime(AlarmClock clock) {
        if (clock != null) {
            List<AlarmTime> alarmTimeList = MyUtil.getAlarmTimeFromAlarmClock(clock);
            if (alarmTimeList != null && alarmTimeList.size() > 0) {
                List<AlarmTime> oldAlarmTimes = AlarmTimeOperate.getInstance()
                        .getAlarmTimeByAlarID(clock.getId());
                for (AlarmTime time : alarmTimeList) {
                    if (oldAlarmTimes == null) {
                        AlarmTimeOperate.getInstance().saveAlarmTime(time);
                    } else {
                        AlarmTimeOperate.getInstance().deleteAlarmTimeByAlarmID(time.getAlarmID());
                        AlarmTimeOperate.getInstance().saveAlarmTime(time);
                    }
                }
            }
        }
    }


    /**
     * Sets the initial check state from the alarm's weeks, then calls checkChange by hand because
     * the listener is attached afterwards and does not fire for that setChecked. setRepeat is not
     * called here, so the alarm's repeat text stays as stored until a box is toggled.
     */
    private void setWeekButton(CheckBox checkBox, final int dayOfWeek) {
        if (checkBox != null) {
            if (MyUtil.isRepeat(alarmClock.getWeeks(), dayOfWeek)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // For each box that starts checked, this first pass also sends that day's analytics
            // event.
            checkChange(dayOfWeek, checkBox.isChecked());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkChange(dayOfWeek, isChecked);
                    setRepeat();
                }
            });
        }
    }

    /**
     * Keeps each day's flag and its mMap entry in step, keyed 1 Monday to 7 Sunday; every fragment
     * except Monday's starts with a space, so the joined label is spaced and setRepeat trims its
     * ends.
     */
    private void checkChange(int dayOfWeek, boolean isChecked) {
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                if (isChecked) {
                    MobclickAgent.onEvent(this, "repeat_1");
                    isMondayChecked = true;
                    mMap.put(1, "\u4e00");
                } else {
                    isMondayChecked = false;
                    mMap.remove(1);
                }
                break;
            case Calendar.TUESDAY:
                if (isChecked) {
                    MobclickAgent.onEvent(this, "repeat_2");
                    isTuesdayChecked = true;
                    mMap.put(2, " \u4e8c");
                } else {
                    isTuesdayChecked = false;
                    mMap.remove(2);
                }
                break;
            case Calendar.WEDNESDAY:
                if (isChecked) {
                    MobclickAgent.onEvent(this, "repeat_3");
                    isWednesdayChecked = true;
                    mMap.put(3, " \u4e09");
                } else {
                    isWednesdayChecked = false;
                    mMap.remove(3);
                }
                break;
            case Calendar.THURSDAY:
                if (isChecked) {
                    MobclickAgent.onEvent(this, "repeat_4");
                    isThursdayChecked = true;
                    mMap.put(4, " \u56db");
                } else {
                    isThursdayChecked = false;
                    mMap.remove(4);
                }
                break;
            case Calendar.FRIDAY:
                if (isChecked) {
                    MobclickAgent.onEvent(this, "repeat_5");
                    isFridayChecked = true;
                    mMap.put(5, " \u4e94");
                } else {
                    isFridayChecked = false;
                    mMap.remove(5);
                }
                break;
            case Calendar.SATURDAY:
                if (isChecked) {
                    MobclickAgent.onEvent(this, "repeat_6");
                    isSaturdayChecked = true;
                    mMap.put(6, " \u516d");
                } else {
                    isSaturdayChecked = false;
                    mMap.remove(6);
                }
                break;
            case Calendar.SUNDAY:
                if (isChecked) {
                    MobclickAgent.onEvent(this, "repeat_7");
                    isSundayChecked = true;
                    mMap.put(7, " \u65e5");
                } else {
                    isSundayChecked = false;
                    mMap.remove(7);
                }
                break;
        }
    }


    /**
     * Checks four fixed patterns in order (all seven days, Monday to Friday only, Saturday and
     * Sunday only, none). Any other mix joins the mMap fragments into the label and lists Calendar
     * day numbers with a trailing comma; for example, Monday plus Wednesday gives weeks "2,4,".
     * The & operators unbox every flag and do not short-circuit.
     */
    private void setRepeat() {
        if ((isMondayChecked & isTuesdayChecked & isWednesdayChecked & isThursdayChecked & isFridayChecked & isSaturdayChecked & isSundayChecked)) {
            alarmClock.setRepeat("\u6bcf\u5929");
            // Weeks strings use Calendar numbering, where Sunday is 1, so Sunday comes last here.
            alarmClock.setWeeks("2,3,4,5,6,7,1");
        } else if ((isMondayChecked & isTuesdayChecked & isWednesdayChecked & isThursdayChecked & isFridayChecked & !isSaturdayChecked & !isSundayChecked)) {
            alarmClock.setRepeat("\u5de5\u4f5c\u65e5");
            alarmClock.setWeeks("2,3,4,5,6");
        } else if ((!isMondayChecked & !isTuesdayChecked & !isWednesdayChecked & !isThursdayChecked & !isFridayChecked & isSaturdayChecked & isSundayChecked)) {
            alarmClock.setRepeat("\u5468\u672b");
            alarmClock.setWeeks("7,1");
        } else if ((!isMondayChecked & !isTuesdayChecked & !isWednesdayChecked & !isThursdayChecked & !isFridayChecked & !isSaturdayChecked & !isSundayChecked)) {
            alarmClock.setRepeat("\u4e0d\u91cd\u590d");
            // With no day ticked the weeks value is null, the same as for a new alarm.
            alarmClock.setWeeks(null);
        } else {
            mRepeatStr.setLength(0);
            for (String str : mMap.values()) {
                mRepeatStr.append(str);
            }
            alarmClock.setRepeat(mRepeatStr.toString().trim());
            mRepeatStr.setLength(0);
            if (isMondayChecked) {
                mRepeatStr.append("2,");
            }
            if (isTuesdayChecked) {
                mRepeatStr.append("3,");
            }
            if (isWednesdayChecked) {
                mRepeatStr.append("4,");
            }
            if (isThursdayChecked) {
                mRepeatStr.append("5,");
            }
            if (isFridayChecked) {
                mRepeatStr.append("6,");
            }
            if (isSaturdayChecked) {
                mRepeatStr.append("7,");
            }
            if (isSundayChecked) {
                mRepeatStr.append("1,");
            }
            alarmClock.setWeeks(mRepeatStr.toString());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down, if Utils.isShouldHideKeyboard reports it for the focused view, the
        // keyboard is closed and the note's cursor hidden; otherwise the cursor is shown. The
        // event is always passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (Utils.isShouldHideKeyboard(view, event)) {
                Utils.hideKeyboard(this, view.getWindowToken());
                edt_setting_mark.setCursorVisible(false);
            } else {
                edt_setting_mark.setCursorVisible(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // keep text size independent of the system font scale
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Checked on every call, so a font scale reapplied by a configuration change is reset
            // the next time resources are fetched; a scale of exactly 1 leaves the configuration
            // untouched.
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. Confirming shows the video and
     * dismisses the dialog, and declining just dismisses it; the isFinishing checks keep it off a
     * closing activity.
     */
    private void showAdRemindDialog() {

        if (!isFinishing()) {
            if (adRemindDialog == null) {

                adRemindDialog = new AdRemindDialog(this);

                adRemindDialog.setOnClickListener(new AdRemindDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        showRewardVideoAd();
                        adRemindDialog.dismiss();
                    }

                    @Override
                    public void onNoClick() {
                        adRemindDialog.dismiss();
                    }
                });
            }

            if (!adRemindDialog.isShowing() && !isFinishing()) {
                adRemindDialog.show();
            }
        }

    }


    /**
     * Shows the loaded reward video, or reloads it if none is ready.
     */
    private void showRewardVideoAd() {
        // The ad reference is cleared right after showing so it is never shown twice. When none is
        // ready, the user sees a toast and a new load starts, so they must confirm again once it
        // arrives.
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            mttRewardVideoAd = null;
            isRewardVerify = false;
        } else {
            ToastUtils.show("\u7f51\u7edc\u7e41\u5fd9\uff0c\u8bf7\u91cd\u8bd5");
            loadAd(mVerticalCodeId, 1);
        }
    }


    private void initAdData() {
        // Builds the ad loader from the application context; loadAd depends on this having run.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
    }


    /**
     * Loads a reward video ad.
     *
     * @param codeId ad slot id
     */
    private void loadAd(String codeId, int orientation) {
        // Both slot variants ask for a reward amount of 1 with deep links on and the given
        // orientation; every shown caller passes 1.
        AdSlot adSlot = mIsExpress ?
                // express ads need an accepted view size
                new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setRewardName("\u83b7\u53d6\u8bbe\u7f6e\u95f9\u949f\u6b21\u6570")
                        .setRewardAmount(1)
                        .setExpressViewAcceptedSize(500, 500)
                        .setUserID("user123")
                        .setMediaExtra("media_extra")
                        .setOrientation(orientation)
                        .build() :
                new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setRewardName("\u83b7\u53d6\u8bbe\u7f6e\u95f9\u949f\u6b21\u6570")
                        .setRewardAmount(1)
                        .setUserID("user123")
                        .setMediaExtra("media_extra")
                        .setOrientation(orientation)
                        .build();

        // Load errors are only logged, so mttRewardVideoAd keeps its previous value, which is null
        // if nothing had loaded.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError: " + code + ", " + message);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "onRewardVideoAdLoad");
                // The new ad replaces any earlier unshown one, and its listeners are attached
                // before it can be shown.
                AddAlarmClockActivity.this.mttRewardVideoAd = ad;
                AddAlarmClockActivity.this.mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    // the alarm is saved once the reward is verified
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // The flag is stored and saveAlarm runs on every call of this callback,
                        // whatever rewardVerify holds.
                        isRewardVerify = rewardVerify;
                        saveAlarm();
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });

                AddAlarmClockActivity.this.mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onIdle() {
                        // Clearing the flag lets the next active download show its toast again.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        // Progress callbacks can repeat during one download, so the toast shows
                        // only for the first.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            ToastUtils.show("\u4e0b\u8f7d\u4e2d\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u6682\u505c");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        ToastUtils.show("\u4e0b\u8f7d\u6682\u505c\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u7ee7\u7eed");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        ToastUtils.show("\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u91cd\u65b0\u4e0b\u8f7d");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                        ToastUtils.show("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u91cd\u65b0\u4e0b\u8f7d");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                        ToastUtils.show("\u5b89\u88c5\u5b8c\u6210\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u6253\u5f00");

                    }
                });
            }
        });
    }

    /**
     * Maps ad types 0, 1 and 2 to fixed labels and any other value to a fallback label, each with
     * the number appended; it only builds text.
     */
    private String getAdType(int type) {
        switch (type) {
            case 0:
                return "\u666e\u901a\u6fc0\u52b1\u89c6\u9891\uff0ctype=" + type;
            case 1:
                return "Playable\u6fc0\u52b1\u89c6\u9891\uff0ctype=" + type;
            case 2:
                return "\u7eafPlayable\uff0ctype=" + type;
            default:
                return "\u672a\u77e5\u7c7b\u578b+type=" + type;
        }
    }


    /**
     * Picks a tip by hour band: 6 to 9, 11 to 13 and 21 to 24 each have their own text, and
     * everything else gets the shared fallback. At 9 only 9:00 stays in its band, so 9:05 gets the
     * fallback; 12:30 falls in the middle band and 14:00 gets the fallback, since the band needs
     * hour < 14.
     */
    public String getDefaultAlarmTips(int hour, int minute) {

        if (hour >= 6 && hour <= 9) {
            if (hour == 9 && minute > 0) {
                return "\u65f6\u95f4\u5230\u4e86\uff0c\u6211\u4eec\u53c8\u8981\u89c1\u9762\u5566~";
            }
            return "\u65e9\u4e0a\u597d\u5440\uff01\u5b9d\u8d1d\u8981\u8d77\u5e8a\u4e86~";
        } else if (hour >= 11 && hour < 14) {
            if (hour == 14 && minute > 0) {
                return "\u65f6\u95f4\u5230\u4e86\uff0c\u6211\u4eec\u53c8\u8981\u89c1\u9762\u5566~";
            }
            return "\u5348\u5b89\uff01\u5403\u5348\u996d\u4e86\u4e48\uff0c\u4e00\u4f1a\u8981\u505a\u4ec0\u4e48\u5462\uff1f";
        } else if (hour >= 21 && hour <= 24) {
            if (hour == 24 && minute > 0) {
                return "\u65f6\u95f4\u5230\u4e86\uff0c\u6211\u4eec\u53c8\u8981\u89c1\u9762\u5566~";
            }
            return "\u665a\u5b89\uff0c\u591c\u5df2\u7ecf\u6df1\u4e86~\u4f60\u51c6\u5907\u4ec0\u4e48\u65f6\u5019\u7761\u89c9\u5440\uff1f";
        } else {
            return "\u65f6\u95f4\u5230\u4e86\uff0c\u6211\u4eec\u53c8\u8981\u89c1\u9762\u5566~";
        }
    }


}
