/*
 * Main screen of the alarm app. It keeps the saved alarm clocks in a list shown in a bottom sheet,
 * reschedules the enabled ones, and lets the user add, edit, toggle and delete alarms, change the
 * wallpaper and open stored banners. onCreate starts the daemon service, registers this activity
 * as the foreground listener and the save-clock callback, asks the presenter for update info and
 * builds the views. Each onResume runs the storage and phone-state permission check unless the
 * guidance overlay is still pending. When that check passes, localCache runs the action held in
 * actionType and may walk a chain of system-setting prompts that share the requestPermissionDialog
 * field. The alarmClocks list is handed to AlarmAdapter once, so every reload clears and refills
 * it in place.
 */
package com.belnelia.idolclock.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belnelia.idolclock.AidouApp;
import com.belnelia.idolclock.BuildConfig;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.AlarmAdapter;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.data.ApkInfo;
import com.belnelia.idolclock.data.Banner;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.database.AlarmTimeOperate;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.interfaces.SaveClockCallBack;
import com.belnelia.idolclock.interfaces.UpdateContract;
import com.belnelia.idolclock.presenter.UpdatePresenter;
import com.belnelia.idolclock.service.DaemonService;
import com.belnelia.idolclock.slideswaphelper.PlusItemSlideCallback;
import com.belnelia.idolclock.slideswaphelper.WItemTouchHelperPlus;
import com.belnelia.idolclock.util.AnimationUtil;
import com.belnelia.idolclock.util.AppConfig;
import com.belnelia.idolclock.util.FileUtils;
import com.belnelia.idolclock.util.ForegroundCallbacks;
import com.belnelia.idolclock.util.MyUtil;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.belnelia.idolclock.util.SystemSettingsUtils;
import com.belnelia.idolclock.util.ToastUtil;
import com.belnelia.idolclock.util.ToastUtils;
import com.belnelia.idolclock.util.Utils;
import com.belnelia.idolclock.view.RemindDialog;
import com.belnelia.idolclock.view.RequestPermissionDialog;
import com.belnelia.idolclock.view.UpdateDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends UMAnalyticsBaseActivity implements UpdateContract.View, ForegroundCallbacks.Listener,SaveClockCallBack {

    /**
     * Views found once in initView; imv_home_banner and imv_icon_banner stay as the layout sets
     * them unless a stored banner JSON is present.
     */
    private ImageView imv_wallpaper,imv_skin,imv_setting,imv_home_banner,imv_icon_banner;
    private LinearLayout bottom_sheet_layout;
    /**
     * Built from bottom_sheet_layout in initView; its state decides whether row 0 of the list uses
     * the collapsed "last alarm" layout.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    private TextView tv_add_clock,tv_red_dot;
    private RecyclerView recyclerView;//闹钟列表
    /**
     * The same instance is given to AlarmAdapter, so reloads must mutate it (clear and add) rather
     * than assign a new list, or the adapter would keep drawing the old one.
     */
    private List<AlarmClock> alarmClocks;
    private AlarmAdapter recAdapter;
    private ImageView imv_main_arrows,imv_main_top_bg;
    private ImageView imv_guidance;
    private boolean isSlide = false;//判断侧滑动作 ，如果为true则侧滑到底部，如果为false则侧滑到顶部
    private boolean isCollapsed = true;//判断侧滑是否折叠收起
    private boolean isHomeBannerShow = false;//首页Banner是否有效并显示
    /**
     * Reset value for actionType; localCache's switch has no case for it, so it falls to default
     * and nothing pending runs.
     */
    private static final int DO_NOTHING = 296;

    private static final int REQUEST_OVERLAY_PERMISSION_CODE = 297;
    private static final int REQUEST_IGNORE_BATTERY_PERMISSION_CODE = 304;
    private static final int REQUEST_NOTIFICATION_POLICY_PERMISSION_CODE = 305;
    public static final String AUTO_START_IS_SHOW = "AUTO_START_IS_SHOW";
    private static final int REQUEST_NOTIFICATION_PERMISSION_CODE = 306;
    /**
     * UpdatePresenter created in onCreate with this activity as the view; it reports back through
     * getApkInfoSuccess or getApkInfoFailure.
     */
    private UpdateContract.Presenter mPresenter;
    public static final int notificationId = 1;
    /**
     * Preference key for the red dot badge; read with a default of true and set to false in
     * openAblum, so the dot shows until the album is opened once.
     */
    public static final String RED_DOT_IS_SHOW = "RED_DOT_IS_SHOW";
    private void addAlarmList(AlarmClock alarmClock) {
        alarmClocks.clear();
        int position = 0;
        int i = 0;
        int alarmID = alarmClock.getId();
        List<AlarmClock> list = AlarmClockOperate.getInstance().loadAlarmClocks();
        for(AlarmClock alarmClock1:list){
            alarmClocks.add(alarmClock1);
            if(alarmID==alarmClock1.getId()){
                position = i;
                if(alarmClock1.isOnOff()){
                    MyUtil.startAlarmClock(this,alarmClock1);
                }
            }
            i++;
        }

        recAdapter.notifyItemInserted(position);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Called from the adapter's slide click. Only the upper bound of position is checked. The row
     * is removed from the in-memory list and the adapter is told first, then the clock row, its
     * AlarmTime rows and any scheduled alarms for that id are removed through the database helpers
     * and MyUtil.
     */
    private void deleteAlarmList(int position) {
        if(alarmClocks!=null&&position<alarmClocks.size()){
            AlarmClock alarmClock = alarmClocks.get(position);
            alarmClocks.remove(alarmClock);
            recAdapter.notifyItemRemoved(position);
            // Rows after the removed one have shifted by one, so rebinding that range keeps their
            // bound positions in step with alarmClocks for later clicks and slides.
            recAdapter.notifyItemRangeChanged(position, recAdapter.getItemCount());
            // With no alarms left the expanded sheet is collapsed, so an empty list is not left
            // open.
            if(alarmClocks.size()==0){
                if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            AlarmClockOperate.getInstance().deleteAlarmClock(alarmClock);
            AlarmTimeOperate.getInstance().deleteAlarmTimeByAlarmID(alarmClock.getId());
            MyUtil.clearAllSetOfAlarmClock(this, alarmClock.getId());
        }
    }

    /**
     * Reloads every saved clock into alarmClocks and reschedules each enabled one whose
     * MyUtil.calculateCurrentTime value lies at least 30*1000 ahead of System.currentTimeMillis().
     * For example, a difference of 15 000 skips rescheduling, 45 000 reschedules, and a negative
     * difference skips too. Called from onResume and when the sheet expands.
     */
    private void updateAlarmList() {
        long currenttime = 0 ;
        long alarmtime = 0 ;
        alarmClocks.clear();
        List<AlarmClock> alarmClockList = AlarmClockOperate.getInstance().loadAlarmClocks();
        for(AlarmClock a : alarmClockList){
            alarmClocks.add(a);
            currenttime = System.currentTimeMillis();
            alarmtime = MyUtil.calculateCurrentTime(a.getHour(),a.getMinute());
            if(a.isOnOff()&&alarmtime-currenttime>=30*1000){
                //如果开启并且闹钟不在30秒以内，则启动闹钟
                MyUtil.startAlarmClock(this,a);
            }
        }
        recAdapter.notifyDataSetChanged();
    }

    /**
     * Reschedules every enabled clock read from the database without the 30-second check used by
     * updateAlarmList, and without reloading alarmClocks; the adapter only redraws the rows it
     * already holds. Used after add and edit results and from startClock.
     */
    private void setAlarmClock() {
        List<AlarmClock> alarmClockList = AlarmClockOperate.getInstance().loadAlarmClocks();
        for(AlarmClock a : alarmClockList){
            if(a.isOnOff()){
                //如果开启，则启动闹钟
                MyUtil.startAlarmClock(this,a);
            }
        }
        recAdapter.notifyDataSetChanged();
    }
    /**
     * The first three are request codes matched in onActivityResult; OPEN_ABLUM and UPDATE_APK are
     * actionType values read by localCache instead.
     */
    private static final int REQUEST_ADD_ALARM = 0x124;
    private static final int REQUEST_EDIT_ALARM = 0x125;
    private static final int REQUEST_PICK_IMAGE = 0x123;
    private static final int OPEN_ABLUM = 0x126;
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always falls
     * outside the 2-second window and shows the toast.
     */
    private long temptime;
    private static final int UPDATE_APK = 0x127;
    private RemindDialog remindDialog;
    private boolean isFirstRequestOtherPermission = true;//第一次进入是否申请其他权限
    private boolean isGoToSetting = false;//是否进入了设置页
    private boolean isForground = false;//是否前台
    public static final String GUIDANCE_IS_SHOW = "GUIDANCE_IS_SHOW";
    /**
     * Counts taps on the guidance overlay: at 0 the second image is shown, at 1 or more the
     * overlay is hidden and the flag stored.
     */
    int guidanceCount = 0;
    /**
     * Order matters here: the content view must be set before initView looks up views, and the
     * helper is created before initView so isShowRedDot and showGuidance can read preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(MainActivity.this, DaemonService.class);
        startService(intent);
        StatusbarUtils.setTransparentStatus(this);

        setContentView(R.layout.activity_main);
        // Other code can reach startClock through this static field; each onCreate replaces it
        // with the newest instance.
        MainActivity.sSaveClockCallBack = this;//保存闹钟接口赋值
        ForegroundCallbacks.get(this).addListener(this);
        // getApkInfo is called before the views exist; the update dialog it may lead to is built
        // later on the UI thread in getApkInfoSuccess.
        mPresenter = new UpdatePresenter(this, this);
        mPresenter.getApkInfo();
        sharedPreferencesHelper = new SharedPreferencesHelper(this,"AiDou");
        initView();

    }
    /**
     * Preferences file "AiDou", shared by the wallpaper, guidance, auto-start, remind and red dot
     * logic; several methods recreate it if it is null.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Runs after onActivityResult on return from a child screen, so the list reload below also
     * picks up an alarm just added or edited.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("首页"); //统计页面
        Log.i("reqpem", "onResume");
        // While guidance is pending the check is skipped; the last guidance tap opens
        // showRequestPermissionDialog, whose OK button runs the same check.
        if(!isShowGuidance()){
            MainActivityPermissionsDispatcher.localCacheWithPermissionCheck(this);
        }
        setSkin();
        updateAlarmList();
        // In the collapsed state row 0 is drawn with the special layout, so the next alarm to ring
        // is moved there.
        if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
            moveLastTimeAlarm();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页"); //统计页面
        Log.i("reqpem", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so ForegroundCallbacks no longer calls into this
        // activity.
        ForegroundCallbacks.get(this).removeListener(this);
    }
    /**
     * An empty stored path shows the bundled background stretched with FIT_XY. A path whose file
     * no longer exists leaves whatever image is on screen. Otherwise the saved file is loaded with
     * CENTER_CROP. Any exception is printed and ignored.
     */
    private void setSkin() {
        try {
            if(sharedPreferencesHelper==null){
                sharedPreferencesHelper = new SharedPreferencesHelper(this,"AiDou");
            }
            String path = sharedPreferencesHelper.getSharedPreference("urlpath","").toString();
            if(TextUtils.isEmpty(path)){
                imv_wallpaper.setScaleType(ImageView.ScaleType.FIT_XY);
                imv_wallpaper.setImageResource(R.mipmap.main_backgroud);
            }else{
                File f = new File(path);
                if(f.exists()){
                    imv_wallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GlideApp.with(this).load(Uri.fromFile(f)).into(imv_wallpaper);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs from initView and on every onActivityResult, so the dot disappears after returning from
     * the album picker that cleared the flag.
     */
    private void isShowRedDot(){
        if(tv_red_dot!=null){
            if(sharedPreferencesHelper==null){
                sharedPreferencesHelper = new SharedPreferencesHelper(this,"AiDou");
            }
            boolean isShow = (Boolean) sharedPreferencesHelper.getSharedPreference(RED_DOT_IS_SHOW,true);
            if(isShow){
                tv_red_dot.setVisibility(View.VISIBLE);
            }else{
                tv_red_dot.setVisibility(View.GONE);
            }
        }
    }
    /**
     *
     * 判断是否显示引导页
     *
     */
    private void showGuidance(){
        // First tap (guidanceCount 0) swaps in the second image; any later tap hides the overlay,
        // stores false so it never returns, and on Android M and above opens the permission
        // dialog. Below M the check waits for the next onResume, which no longer skips it.
        if(imv_guidance!=null){
            if(isShowGuidance()){
                imv_guidance.setVisibility(View.VISIBLE);
                imv_guidance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(guidanceCount==0){
                            imv_guidance.setImageResource(R.mipmap.guidance2);
                        }else{
                            imv_guidance.setVisibility(View.GONE);
                            SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this,"AiDou");
                            sharedPreferencesHelper.put(GUIDANCE_IS_SHOW,false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showRequestPermissionDialog();
                            }
                        }
                        guidanceCount++;
                    }
                });
            }else{
                imv_guidance.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Defaults to true, so a fresh install shows guidance until the second tap stores false.
     */
    private boolean isShowGuidance(){
        if(sharedPreferencesHelper==null){
            sharedPreferencesHelper = new SharedPreferencesHelper(this,"AiDou");
        }
        return (Boolean) sharedPreferencesHelper.getSharedPreference(GUIDANCE_IS_SHOW,true);
    }

    /**
     * Defaults to true; showAutoStartDialog stores false just before showing, so once that prompt
     * has appeared it never appears again.
     */
    private boolean isShowAutoStart(){
        if(sharedPreferencesHelper==null){
            sharedPreferencesHelper = new SharedPreferencesHelper(this,"AiDou");
        }
        return (Boolean) sharedPreferencesHelper.getSharedPreference(AUTO_START_IS_SHOW,true);
    }
    /**
     *
     * 是否需要显示提醒的对话框
     */
    private void isShowRemindDialog(){
        // The reminder shows when the IS_SHOW flag is true (its default) or the stored HIDE_TIME
        // is below Utils.getTimesmorning(); HIDE_TIME defaults to 0. The dialog is built once and
        // reused, refreshStatus runs before each show, and both buttons continue to the
        // do-not-disturb prompt.
        if(sharedPreferencesHelper==null){
            sharedPreferencesHelper = new SharedPreferencesHelper(this,"AiDou");
        }
        boolean  result = (Boolean) sharedPreferencesHelper.getSharedPreference(RemindDialog.IS_SHOW,true);
        int remindCurrentTime = (Integer) sharedPreferencesHelper.getSharedPreference(RemindDialog.HIDE_TIME,0);
        int currentTime = Utils.getTimesmorning();
        if(result || remindCurrentTime<currentTime){
            if(remindDialog==null){
                remindDialog = new RemindDialog(MainActivity.this);
                remindDialog.setOnClickListener(new RemindDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        showToggleDoNotDisturbDialog();
                    }

                    @Override
                    public void onNoClick() {
                        showToggleDoNotDisturbDialog();
                    }
                });
            }
            if(!remindDialog.isShowing()&&!isFinishing()){
                remindDialog.refreshStatus(this);
                remindDialog.show();
            }
        }

    }
    /**
     * The other permission prompts share one dialog. Each replaces the listener and tips before
     * showing, so the last prompt's buttons are the active ones. showRequestPermissionDialog makes
     * a new dialog, with its own listener and the layout's tips, unless one is showing.
     */
    private RequestPermissionDialog requestPermissionDialog;

    /**
     * 权限申请弹框
     */
    private void showRequestPermissionDialog(){
        // A dialog that is already on screen is left as it is, keeping its listener; otherwise a
        // fresh one is built. OK runs the permission check, which on success reaches localCache
        // and its prompt chain; No closes the activity.
        if(requestPermissionDialog==null||!requestPermissionDialog.isShowing()){
            requestPermissionDialog = new RequestPermissionDialog(this);
            requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    MainActivityPermissionsDispatcher.localCacheWithPermissionCheck(MainActivity.this);
                    requestPermissionDialog.dismiss();
                }

                @Override
                public void onNoClick() {
                    finish();
                }

                @Override
                public String getMsg() {
                    return null;
                }

            });
        }
        if(!requestPermissionDialog.isShowing()&&!isFinishing()){

            requestPermissionDialog.show();
        }
    }

    /**
     * 开机自启权限申请弹框
     */
    private void showAutoStartDialog(){
        // Last step of the prompt chain. The listener and tips are replaced on the shared dialog
        // even when it is already showing, but the flag is stored and the dialog shown only when
        // it is not. OK opens the settings page through SystemSettingsUtils without setting
        // isGoToSetting, so returning from there does not restart the chain.
        if(isShowAutoStart()){
            if(requestPermissionDialog==null){
                requestPermissionDialog = new RequestPermissionDialog(this);
            }
            requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    SystemSettingsUtils.goToDefaultSetting(MainActivity.this);
                    requestPermissionDialog.dismiss();

                }

                @Override
                public void onNoClick() {

                }

                @Override
                public String getMsg() {
                    return "";
                }

            });
            requestPermissionDialog.setContentTips("申请应用自启动，以正常的响铃闹钟");
            if(!requestPermissionDialog.isShowing()&&!isFinishing()){
                new SharedPreferencesHelper(this,"AiDou").put(AUTO_START_IS_SHOW,false);
                requestPermissionDialog.show();
            }
        }
    }

    /**
     * 勿扰模式提醒弹框
     */
    private void showToggleDoNotDisturbDialog(){
        // On M and above, granted policy access lets the ringer be forced to normal and the chain
        // moves on to auto-start; without access the shared dialog asks, and its OK goes to
        // requestNotificationPolicy, which checks again and opens the access settings. Below M
        // there is no such access to check, so it goes straight to auto-start.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //判断勿扰模式权限是否开启
            NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isGranted = nm.isNotificationPolicyAccessGranted();
            if(isGranted){
                ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                showAutoStartDialog();
            }else{
                if(requestPermissionDialog==null){
                    requestPermissionDialog = new RequestPermissionDialog(MainActivity.this);
                }
                requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        requestNotificationPolicy();
                        requestPermissionDialog.dismiss();

                    }

                    @Override
                    public String getMsg() {
                        return "";
                    }

                    @Override
                    public void onNoClick() {

                    }

                });
                requestPermissionDialog.setContentTips("在请勿打扰中开启i豆闹钟，以正常的响铃闹钟");
                if(!requestPermissionDialog.isShowing()&&!isFinishing()){
                    requestPermissionDialog.show();
                }
            }
        }else{
            showAutoStartDialog();
        }

    }

    /**
     *
     * 上层显示提醒权限
     */
    private void showOverlayDoNotDialog(){
        //判断上层显示权限是否开启
        boolean isGranted = SystemSettingsUtils.canDrawOverlays(this);
        // Part of the chain run after returning from a settings page: notification, overlay,
        // battery, do-not-disturb, auto-start. Each step that is already satisfied calls the next
        // one; an unsatisfied step shows its prompt and stops until the user acts.
        if(isGranted){
            showIgnoreBatteryDoNotDialog();
        }else{
            if(requestPermissionDialog==null){
                requestPermissionDialog = new RequestPermissionDialog(MainActivity.this);
            }
            requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    requestOverlayPermission();
                    requestPermissionDialog.dismiss();

                }

                @Override
                public String getMsg() {
                    return "";
                }

                @Override
                public void onNoClick() {

                }

            });
            requestPermissionDialog.setContentTips("允许显示在其他应用上层，以正常的响铃闹钟");
            if(!requestPermissionDialog.isShowing()&&!isFinishing()){
                requestPermissionDialog.show();
            }
        }
    }

    /**
     *
     * 忽略电池模式提醒权限
     */
    private void showIgnoreBatteryDoNotDialog(){
        //判断是否忽略电池优化
        boolean isIgnored = SystemSettingsUtils.isIgnoreBatteryOptimization(this);
        // When battery optimization is already ignored the chain continues; otherwise OK goes to
        // requestIgnoreBatteryOptimization, which opens the system page.
        if(isIgnored){
            showToggleDoNotDisturbDialog();
        }else{
            if(requestPermissionDialog==null){
                requestPermissionDialog = new RequestPermissionDialog(MainActivity.this);
            }
            requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    requestIgnoreBatteryOptimization();
                    requestPermissionDialog.dismiss();

                }

                @Override
                public String getMsg() {
                    return "";
                }

                @Override
                public void onNoClick() {

                }

            });
            requestPermissionDialog.setContentTips("允许忽略省电模式，以正常的响铃闹钟");
            if(!requestPermissionDialog.isShowing()&&!isFinishing()){
                requestPermissionDialog.show();
            }
        }
    }
    /**
     *
     * 通知栏显示提醒权限
     */
    private void showNotificationDoNotDialog(){
        // Entry point of the show chain; localCache calls it when the user comes back from a
        // settings page with the app in the foreground.
        Log.i("reqpem", "申请显示允许通知栏权限弹框");
        boolean isGranted = SystemSettingsUtils.isNotifyEnabled(this);
        if(isGranted){
            showOverlayDoNotDialog();
        }else{
            if(requestPermissionDialog==null){
                requestPermissionDialog = new RequestPermissionDialog(MainActivity.this);
            }
            requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    requestNotificationPermission();
                    requestPermissionDialog.dismiss();

                }

                @Override
                public String getMsg() {
                    return "";
                }

                @Override
                public void onNoClick() {

                }

            });
            requestPermissionDialog.setContentTips("允许通知栏权限开启，以正常的响铃闹钟");
            if(!requestPermissionDialog.isShowing()&&!isFinishing()){
                requestPermissionDialog.show();
            }
        }
    }

    /**
     * 忽略省电模式
     *
     */
    private void requestIgnoreBatteryOptimization() {
        // Part of the request chain started on first entry: notification, overlay, battery,
        // policy, auto-start. Each satisfied step calls the next; an unsatisfied one sets
        // isGoToSetting and opens its settings page, so the next localCache resumes through the
        // show chain.
        Log.i("reqpem", "申请忽略省电模式");
        //判断是否忽略电池优化
        if (SystemSettingsUtils.isIgnoreBatteryOptimization(this)) {
            requestNotificationPolicy();
        } else {
            isGoToSetting = true;
            SystemSettingsUtils.goToIgnoreBatteryOptimization(this);
        }
    }

    /**
     *
     * 通知栏策略
     */
    private void requestNotificationPolicy(){
        // Checked through SystemSettingsUtils rather than NotificationManager directly; the same
        // grant leads to the normal ringer and the auto-start prompt as in
        // showToggleDoNotDisturbDialog.
        Log.i("reqpem", "申请通知栏政策");
        //判断勿扰模式权限是否开启
        boolean isGranted = SystemSettingsUtils.isNotificationPolicyAccessGranted(this);
        if(isGranted){
            ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            showAutoStartDialog();
        }else{
            isGoToSetting = true;
            SystemSettingsUtils.goToNotificationPolicyAccessSetting(MainActivity.this);
        }
    }

    /**
     *
     * 上层悬停权限申请
     */
    private void requestOverlayPermission() {
        // Leaving for the overlay page stops the request chain here; it continues from
        // showNotificationDoNotDialog when the activity resumes.
        Log.i("reqpem", "申请在其他应用上层显示");
        //判断是否悬浮窗权限
        if (SystemSettingsUtils.canDrawOverlays(this)) {
            requestIgnoreBatteryOptimization();
        } else {
            isGoToSetting = true;
            SystemSettingsUtils.goToOverlaySetting(this);
        }
    }

    /**
     *
     * 申请通知栏权限
     */
    private void requestNotificationPermission() {
        // First link of the request chain, run once per activity instance from localCache while
        // isFirstRequestOtherPermission is still true.
        Log.i("reqpem", "申请去开启通知权限");
        //判断通知栏权限是否开启
        if (!SystemSettingsUtils.isNotifyEnabled(this)) {
            isGoToSetting = true;
            SystemSettingsUtils.goToNotificationSettings(null, this);
        } else {
            requestOverlayPermission();
        }
    }
    /**
     * 设置页面字体大小不随手机变化而变化
     *
     * @return
     */
    @Override
    public Resources getResources() {
        // On every call, if the configuration's font scale is not 1.0 it is set to 1.0 and applied
        // with the current display metrics, so system font scaling does not resize this screen's
        // text; for example a scale of 1.3 is replaced by 1.0.
        Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration() != null
                && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * The generated dispatcher turns the result into a call to localCache, onLocalCacheDenied or
     * onLocalCacheNeverAskAgain.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * The red dot is refreshed before the result code is checked, so it updates even when the
     * picker returns without a result. Only RESULT_OK results are handled below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isShowRedDot();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After adding, alarms are rescheduled and the reminder dialog may appear; its
                // buttons lead into the do-not-disturb prompt and on to auto-start.
                case REQUEST_ADD_ALARM: {
                    setAlarmClock();
                    isShowRemindDialog();
                }
                //添加闹钟
                break;
                // After editing, the reminder is skipped and the do-not-disturb check runs
                // directly.
                case REQUEST_EDIT_ALARM: {
                    setAlarmClock();
                    showToggleDoNotDisturbDialog();
                }
                //编辑闹钟
                break;
                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        // setPicToView stores a saved copy whose path setSkin loads on the next
                        // resume, while the picked uri is shown right away.
                        setPicToView(data);
                        imv_wallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GlideApp.with(this).load(data.getData()).into(imv_wallpaper);
                    } else {
                        ToastUtil.showShortToast(this, "图片损坏，请重新选择");
                    }
                    break;
                // Returned from the install-permission screen; installation continues with the
                // already downloaded file at AppConfig.downloadUpdateApkFilePath.
                case Utils.INSTALL_PERMISSION_CODE:
                    Utils.installApk(this, AppConfig.downloadUpdateApkFilePath);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 连按两次返回键退出应用
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms end the activity and the process. For example, presses
        // at 10 000 and 11 500 ms differ by 1 500, so the app exits; a press at 12 500 after one
        // at 10 000 shows the toast again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if((System.currentTimeMillis()-temptime)>2*1000){
                ToastUtil.showLongToast(this,"请在按一次返回退出");
                temptime = System.currentTimeMillis();
            }else{
                finish();
                // System.exit(0) ends the whole process right after finish(), not only this
                // activity.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the screen in a fixed order: sheet size, banners, views, the list with its adapter
     * and listeners, swipe support, buttons, then the sheet behavior; the red dot and guidance
     * come last because they use views found here.
     */
    private void initView() {
        //找到BottomSheet布局

        bottom_sheet_layout = (LinearLayout) findViewById(R.id.bottom_sheet_layout);
        CoordinatorLayout.LayoutParams rl = (CoordinatorLayout.LayoutParams) bottom_sheet_layout.getLayoutParams();
        // Integer arithmetic divides before multiplying, so a value of 1920 from
        // Utils.getDisplayInfo(this, true) gives 1920/6*5 = 1600.
        rl.height = Utils.getDisplayInfo(this,true)/6*5;
        bottom_sheet_layout.setLayoutParams(rl);


        imv_wallpaper = (ImageView) findViewById(R.id.imv_wallpaper);
        imv_skin = (ImageView) findViewById(R.id.imv_skin);
        imv_setting = (ImageView) findViewById(R.id.imv_setting);
        imv_home_banner = (ImageView) findViewById(R.id.imv_home_banner);
        imv_icon_banner = (ImageView) findViewById(R.id.imv_icon_banner);
        //初始化Banner
        SharedPreferencesHelper helper = new SharedPreferencesHelper(AidouApp.getContext(), "AiDou");
        String bannerData = helper.getSharedPreference(AidouConfig.HOME_BANNER_KEY, "").toString();
        if (!TextUtils.isEmpty(bannerData)) {
            Gson gson = new Gson();
            final Banner.DataBean dataBean = gson.fromJson(bannerData, new TypeToken<Banner.DataBean>() {
            }.getType());
            if (dataBean.isValid()) {
                // Only the home banner records its state, because the sheet callback hides and
                // reshows only that banner.
                isHomeBannerShow = true;
                imv_home_banner.setVisibility(View.VISIBLE);
                // Glide applies CenterCrop, then this transformation with radius 0 and margin 0;
                // white is shown while loading, on error and for a null path.
                RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL);
                GlideApp.with(this).load(dataBean.getCover_path())
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),roundedCornersTransformation)))
                        .placeholder(R.color.white)
                        .error(R.color.white)
                        .fallback(R.color.white)
                        .into(imv_home_banner);
                imv_home_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWebviewActivity(dataBean);
                    }
                });
            } else {
                imv_home_banner.setVisibility(View.GONE);
            }
        }
        String iconBannerData = helper.getSharedPreference(AidouConfig.ICON_BANNER_KEY, "").toString();
        if (!TextUtils.isEmpty(iconBannerData)) {
            Gson gson = new Gson();
            final Banner.DataBean dataBean = gson.fromJson(iconBannerData, new TypeToken<Banner.DataBean>() {
            }.getType());
            if (dataBean.isValid()) {
                imv_icon_banner.setVisibility(View.VISIBLE);
                RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL);
                GlideApp.with(this).load(dataBean.getCover_path())
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),roundedCornersTransformation)))
                        .placeholder(R.color.white)
                        .error(R.color.white)
                        .fallback(R.color.white)
                        .into(imv_icon_banner);
                imv_icon_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWebviewActivity(dataBean);
                    }
                });
            } else {
                imv_icon_banner.setVisibility(View.GONE);
            }
        }

        imv_main_arrows = (ImageView) findViewById(R.id.imv_main_arrows);
        imv_main_top_bg = (ImageView) findViewById(R.id.imv_main_top_bg);
        imv_guidance = (ImageView) findViewById(R.id.imv_guidance);
        tv_add_clock = (TextView) findViewById(R.id.tv_add_clock);
        tv_red_dot = (TextView) findViewById(R.id.tv_red_dot);

        //初始化闹钟列表
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The top background appears only on a downward scroll while the sheet is not
                // collapsed; any other scroll, including an upward one, hides it.
                if(dy>0&&!isCollapsed){
                    imv_main_top_bg.setVisibility(View.VISIBLE);
                }else{
                    imv_main_top_bg.setVisibility(View.INVISIBLE);
                }
            }


        });
        alarmClocks = new ArrayList<>();
        recAdapter = new AlarmAdapter(this, alarmClocks);
        recyclerView.setAdapter(recAdapter);
        // The adapter asks these callbacks for slide deletes, the current slide flag and the view
        // type per row. While collapsed, row 0 returns the LAST_ALARM_LAYOUT ordinal and all
        // others ALARM_LAYOUT; this is why moveLastTimeAlarm puts the next alarm at index 0.
        recAdapter.setOnSlideClickListener(new AlarmAdapter.OnSlideClickListener() {
            @Override
            public void onSlideClick(int position) {
                deleteAlarmList(position);
            }

            @Override
            public boolean isSlide() {
                return isSlide;
            }

            @Override
            public int getCollapsedItemType(int position) {
                if(isCollapsed){
                    if(position==0){
                        return AlarmAdapter.TYPE_ALARM_LAYOUT.LAST_ALARM_LAYOUT.ordinal();
                    }else{
                        return AlarmAdapter.TYPE_ALARM_LAYOUT.ALARM_LAYOUT.ordinal();
                    }
                }else{
                    return AlarmAdapter.TYPE_ALARM_LAYOUT.ALARM_LAYOUT.ordinal();
                }
            }
        });
        recAdapter.setOnItemClickListener(new AlarmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                try {
                    // Utils.isFastDoubleClick filters repeated taps; the index is checked against
                    // the list because the adapter may report a row that alarmClocks no longer
                    // holds.
                    if(!Utils.isFastDoubleClick()){
                        if(item<alarmClocks.size()){
                            AlarmClock alarmClock = alarmClocks.get(item);
                            Intent intent = new Intent(MainActivity.this,AddAlarmClockActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The clock goes to AddAlarmClockActivity under the "alarm" extra;
                            // REQUEST_EDIT_ALARM routes the result to the edit branch of
                            // onActivityResult.
                            intent.putExtra("alarm",alarmClock);
                            startActivityForResult(intent,REQUEST_EDIT_ALARM);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onItemAvatarClick(int item, boolean onOff) {
                // Applies a toggle in three places: the in-memory clock, its database row, and the
                // schedule (turning off clears every scheduled entry for the id, turning on
                // schedules it). Unlike updateAlarmList, no 30-second check applies here.
                if(!Utils.isFastDoubleClick()){
                    if(item<alarmClocks.size()){
                        if(onOff){
                            ToastUtil.showShortToast(MainActivity.this, "已开启");
                        }else{
                            ToastUtil.showShortToast(MainActivity.this, "已关闭");
                        }
                        AlarmClock alarmClock = alarmClocks.get(item);
                        alarmClock.setOnOff(onOff);
                        AlarmClockOperate.getInstance().updateAlarmClock(onOff, alarmClock.getId());
                        if (!onOff) {
                            MyUtil.clearAllSetOfAlarmClock(MainActivity.this, alarmClock.getId());
                        } else {
                            MyUtil.startAlarmClock(MainActivity.this, alarmClock);
                        }
                    }


                }

            }

            @Override
            public void onAddAlarmClick() {
                if(!Utils.isFastDoubleClick()){
                    // isUltralimit caps the count at 30: with 30 saved alarms the toast appears,
                    // with 29 the add screen opens.
                    if (isUltralimit()) {
                        ToastUtil.showLongToast(MainActivity.this, "已达闹钟设置上限");

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AddAlarmClockActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, REQUEST_ADD_ALARM);
                    }
                }

            }
        });

        PlusItemSlideCallback callback = new PlusItemSlideCallback("slideContainer");
        WItemTouchHelperPlus itemTouchHelperPlus = new WItemTouchHelperPlus(callback);
        // Swipe handling comes from this helper attached to the list; onSlideClick above receives
        // the row to delete.
        itemTouchHelperPlus.attachToRecyclerView(recyclerView);

        imv_skin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    // actionType is set before the check: if the permissions are already granted
                    // localCache runs at once and opens the album; otherwise it runs when the
                    // grant arrives.
                    actionType = OPEN_ABLUM;
                    MainActivityPermissionsDispatcher.localCacheWithPermissionCheck(MainActivity.this);
                }

            }

        });

        imv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    MobclickAgent.onEvent(MainActivity.this, "setting_event");
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        //底部栏添加闹钟点击事件
        tv_add_clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!Utils.isFastDoubleClick()){
                    if (isUltralimit()) {
                        ToastUtil.showLongToast(MainActivity.this, "已达闹钟设置上限");

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AddAlarmClockActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, REQUEST_ADD_ALARM);
                    }
                }

            }
        });

        //拿到Bottom_Sheet对象
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_layout));
        //监听bottomSheet状态的改变
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Expanding switches the flags so no row gets the collapsed layout, shows the add
                // button, slides the home banner out, and reloads the list from the database.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    //监听bottomSheet是否处于STATE_EXPANDED状态(显示状态)，处于该状态，则将向上图标换成向下
                    isSlide = true;
                    isCollapsed = false;
                    imv_main_arrows.setImageResource(R.mipmap.main_arrows_down);
                    AnimationUtil.setShowAnimation(tv_add_clock,500);
                    imv_home_banner.startAnimation(AnimationUtils.makeOutAnimation(MainActivity.this,false));
                    imv_home_banner.setVisibility(View.GONE);
                    updateAlarmList();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {//处于折叠状态
                    imv_main_top_bg.setVisibility(View.INVISIBLE);
                    recyclerView.scrollToPosition(0);
                    isSlide = false;
                    isCollapsed = true;
                    imv_main_arrows.setImageResource(R.mipmap.main_arrows_up);
                    AnimationUtil.setHideAnimation(tv_add_clock,500);
                    // Only a valid stored banner is shown again.
                    if (isHomeBannerShow) {
                        imv_home_banner.startAnimation(AnimationUtils.makeInAnimation(MainActivity.this,true));
                        imv_home_banner.setVisibility(View.VISIBLE);
                    }
                    moveLastTimeAlarm();
                }else if(newState==BottomSheetBehavior.STATE_DRAGGING){
                    isCollapsed = false;
                    recAdapter.notifyDataSetChanged();
                }else if(newState==BottomSheetBehavior.STATE_SETTLING){
                    isCollapsed = false;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        imv_main_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()) {
                    // The flags are set and the list redrawn before setState, so rows already use
                    // the target layout while the sheet animates; the state callback then sets the
                    // flags again.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        MobclickAgent.onEvent(MainActivity.this, "open_event");
                        isSlide = true;
                        isCollapsed = true;
                        recAdapter.notifyDataSetChanged();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {//处于折叠状态
                        MobclickAgent.onEvent(MainActivity.this, "close_event");
                        isSlide = false;
                        isCollapsed = false;
                        imv_main_top_bg.setVisibility(View.INVISIBLE);
                        recAdapter.notifyDataSetChanged();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_DRAGGING) {
                        isCollapsed = false;
                        recAdapter.notifyDataSetChanged();
                    } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                        isCollapsed = false;
                    }
                }

            }
        });
        isShowRedDot();
        showGuidance();
    }

    /**
     * Counts rows in the database rather than in alarmClocks; a null list counts as under the
     * limit, and more than 29 rows (30 or more) reaches it.
     */
    private boolean isUltralimit() {
        List<AlarmClock> list = AlarmClockOperate.getInstance().loadAlarmClocks();
        if (list != null && list.size() > 29) {
            return true;
        }
        return false;
    }
    /**
     * Pending action for localCache; it starts at 0, which matches no case, so nothing runs until
     * a button sets it.
     */
    private int actionType;

    /**
     * 打开相册
     */
    private void openAblum(){
        // The red dot flag is cleared for good here, whatever the user then picks.
        actionType = DO_NOTHING;
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(this,"AiDou");
        sharedPreferencesHelper.put(RED_DOT_IS_SHOW,false);
        // Below API 19 the generic content picker is used; from 19 on, the document picker with
        // openable images. Any exception from starting it is printed and no picker appears.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);

        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                overridePendingTransition(R.anim.enteralpha,R.anim.exitalpha);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置新皮肤背景图
     * @param data
     */
    private void setPicToView(Intent data) {
        // Utils.getBitmapFormUri decodes the picked image; an IOException leaves bitmap null,
        // which leads to the toast. The file name includes FileUtils.GetNowTime(), so each pick is
        // saved under a new name and the returned path becomes "urlpath".
        Bitmap bitmap = null;
        try {
            bitmap = Utils.getBitmapFormUri(this, data.getData());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(bitmap!=null){
            String url = FileUtils.saveFile(this, "aidou_wallpaper" + FileUtils.GetNowTime() + ".jpg",bitmap, true);
            sharedPreferencesHelper.put("urlpath",url);
        } else {
            ToastUtil.showShortToast(this, "图片损坏，请重新选择");
        }
    }

    /**
     * 将下一个即将响铃的已开启闹钟移到列表顶部
     */
    private void moveLastTimeAlarm(){
        // Uses the AlarmTime rows in the order getLastAlarmTime returns them: the first row whose
        // clock is enabled and whose time is not before now wins. For example, with rows [A at an
        // earlier time, B at a later time] and both enabled, B is moved. If either list is empty
        // or nothing matches, the order is left unchanged.
        long currentTime = System.currentTimeMillis(); //获取当前毫秒值
        List<AlarmTime> alarmTimeList = AlarmTimeOperate.getInstance().getLastAlarmTime();
        if(alarmTimeList==null||alarmTimeList.size()<=0){
            return;
        }
        if(alarmClocks==null||alarmClocks.size()<=0){
            return;
        }
        boolean result = false;
        int alarmID = -1;
        for(AlarmTime alarmTime:alarmTimeList){
            for(AlarmClock a:alarmClocks){
                if(a.isOnOff()){
                    if(alarmTime.getAlarmID()==a.getId()){
                        if(alarmTime.getAlarmTime()>=currentTime){
                            alarmID = alarmTime.getAlarmID();
                            result = true;
                            break;
                        }
                    }
                }


            }
            if(result){
                break;
            }
        }
        if(!result){
            return;
        }
        AlarmClock alarmClock = null;
        for(int i = 0;i<alarmClocks.size();i++){
            if(alarmID==alarmClocks.get(i).getId()){
                alarmClock = alarmClocks.get(i);
                break;
            }
        }
        if(alarmClock!=null){
            // The clock is removed and reinserted at index 0 of the shared list, then the whole
            // adapter is redrawn, since several rows have moved.
            alarmClocks.remove(alarmClock);
            alarmClocks.add(0,alarmClock);
            recyclerView.scrollToPosition(0);
            recAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Leading zeros are stripped, so "007" and "7" compare equal; a part of "0" becomes
            // empty, the same as a missing part.
            String p = i < x.length ? x[i].replaceFirst("^0+", "") : "";
            String q = i < y.length ? y[i].replaceFirst("^0+", "") : "";
            // Longer digit strings are larger, and equal lengths compare by characters, which for
            // digits matches numeric order. For example, "10" against "6" gives 2 - 1 = 1, and
            // "1.0" against "1.0.1" gives 0 - 1 = -1 at the third part.
            int result = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * The server version is the text after the first "=" in the apk url; with no "=" indexOf
     * returns -1 and the whole url is used. A url ending in "=2.1.0" yields "2.1.0".
     */
    @Override
    public void getApkInfoSuccess(ApkInfo.DataBean data) {
        downloadUrl = data.getApkUrl();
        String apkEnble = data.getApkEnble();
        String serverVersionName = downloadUrl.substring(downloadUrl.indexOf("=") + 1);
        // The versions are compared part by part as numbers with the installed version name. For
        // example, "1.0.10" against "1.0.6" gives a positive result, so the dialog is offered.
        String currversionName = BuildConfig.VERSION_NAME;
        try {
            currversionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //最后返回大于0说明本地更新还小；等于0说明最新版本；小于0说明本地更新版本大
        if (compareVersion(serverVersionName, currversionName) > 0) {
            // The dialog is built and shown on the UI thread whatever thread the presenter reports
            // from. It is created once and reused; OK queues UPDATE_APK behind the permission
            // check, and No closes the activity only when apkEnble equals "1".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()){
                        if(updateDialog==null){
                            updateDialog = new UpdateDialog(MainActivity.this);
                            updateDialog.setOnClickListener(new UpdateDialog.OnClickListener() {
                                @Override
                                public void onOkClick() {
                                    actionType = UPDATE_APK;
                                    MainActivityPermissionsDispatcher.localCacheWithPermissionCheck(MainActivity.this);
                                    updateDialog.dismiss();
                                }

                                @Override
                                public void onNoClick() {
                                    if(apkEnble.equals("1")){
                                        finish();
                                    }

                                }
                            });
                        }
                        if(!updateDialog.isShowing()&&!isFinishing()){
                            updateDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * With no update info nothing is offered and the screen continues as usual.
     */
    @Override
    public void getApkInfoFailure(String error) {

    }




    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {

    }

    private String downloadUrl;

    private UpdateDialog updateDialog;

    /**
     * downloadUrl is the one stored by getApkInfoSuccess; resetting actionType first keeps a later
     * resume from starting the download again.
     */
    private void updateAction(){
        actionType = DO_NOTHING;
        if(updateDialog == null){
            updateDialog = new UpdateDialog(this);
        }
        Utils.downloadBySelf(this, downloadUrl, "aidou");
    }

    /**
     * The generated dispatcher calls this only once all three permissions are granted, either
     * right away from localCacheWithPermissionCheck or after the system dialog.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ,android.Manifest.permission.READ_PHONE_STATE
    })
    void localCache() {
        // actionType selects the work that was waiting for these permissions. openAblum and
        // updateAction reset it to DO_NOTHING. Without that reset, every onResume would
        // reopen the album or restart the download, because onResume runs this check again.
        switch (actionType){
            case OPEN_ABLUM:
                openAblum();
                break;
            case UPDATE_APK:
                updateAction();
                break;
            default:
                break;
        }
        Log.i("reqpem", "已允许主要权限");
        // Both branches need the app in the foreground. If ForegroundCallbacks has not yet
        // reported the foreground, neither runs, and the first-time flag stays true for the next
        // check.
        if(isFirstRequestOtherPermission&&isForground){
            isFirstRequestOtherPermission = false;
            requestNotificationPermission();
        }else{
            // 从设置页面返回
            if(isGoToSetting&&isForground){
                // isGoToSetting is set by each request method just before it opens a settings
                // page; the show chain then starts again from the notification step, so every
                // setting is checked once more.
                isGoToSetting = false;
                //用户自己去修改应用权限返回后需要执行的逻辑判断
                showNotificationDoNotDialog();
            }

        }
    }

    /**
     * Shown by the dispatcher before asking again: the positive button re-requests through
     * request.proceed(), the negative one calls request.cancel().
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ,android.Manifest.permission.READ_PHONE_STATE
    })
    void showRationaleForLocalCache(final PermissionRequest request) {
        // 申请授权前提供的说明
        new AlertDialog.Builder(this)
                .setMessage("申请读取存储权限、电话权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Only a toast is shown; actionType keeps any pending action, so a later successful check,
     * such as the one in onResume, still runs it.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ,android.Manifest.permission.READ_PHONE_STATE
    })
    void onLocalCacheDenied() {
        // 授权被拒绝时的响应动作
        ToastUtils.show("无法获得权限");
    }

    /**
     * Reuses the shared dialog with its own listener; OK opens this app's details page in system
     * settings. isGoToSetting is not set, so coming back does not start the prompt chain from this
     * path.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ,android.Manifest.permission.READ_PHONE_STATE
    })
    void onLocalCacheNeverAskAgain() {
        // 授权被拒绝并勾选了不再提醒时的响应动作,显示对话框，点击确定时打开应用设置屏幕
        if (requestPermissionDialog == null) {
            requestPermissionDialog = new RequestPermissionDialog(this);
        }
        requestPermissionDialog.setOnClickListener(new RequestPermissionDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                //打开应用设置屏幕
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                requestPermissionDialog.dismiss();
            }

            @Override
            public void onNoClick() {
            }

            @Override
            public String getMsg() {
                return "如果没有请求的权限，该应用程序可能无法正常功能。打开应用设置屏幕来修改应用程序权限。";
            }
        });
        if (!requestPermissionDialog.isShowing() && !isFinishing()) {
            requestPermissionDialog.show();
        }
    }


    /**
     * isForground gates the prompt chain in localCache and the rescheduling in startClock.
     */
    @Override
    public void onBecameForeground() {
        isForground = true;
        Log.d("reqpem", "App切换到前台了");
    }

    @Override
    public void onBecameBackground() {
        isForground = false;
        Log.d("reqpem", "App切换到后台了");
    }

    /**
     * 保存闹钟回调
     */
    public static SaveClockCallBack sSaveClockCallBack;

    /**
     * Save-clock callback reached through sSaveClockCallBack. Rescheduling happens here only while
     * the app is in the background; in the foreground, onActivityResult and onResume do it.
     */
    @Override
    public void startClock() {

        if(!isForground){
            setAlarmClock();
        }

    }

    /**
     * 打开Banner对应的web页面
     *
     * @param dataBean
     */
    private void startWebviewActivity(final Banner.DataBean dataBean) {
        // The banner's url and title go to WebViewActivity together with the fixed type 3 and
        // from_type 2 extras; any exception from starting it is printed and the tap does nothing.
        try {
            Intent webviewIntent = new Intent(this, WebViewActivity.class);
            webviewIntent.putExtra("type", 3);
            webviewIntent.putExtra("url", dataBean.getUrl());
            webviewIntent.putExtra("webview_title", dataBean.getTitle());
            webviewIntent.putExtra("from_type", 2);
            webviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(webviewIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
