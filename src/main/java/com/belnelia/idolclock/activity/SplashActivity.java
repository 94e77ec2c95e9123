/*
 * Startup screen that waits 2000 ms and then opens one of three screens, chosen from a launch
 * banner cached in the "AiDou" preferences. startAnimation routes to AdActivity for a cached
 * banner that is still valid, to CSJAdActivity for an expired one, and with no banner to
 * MainActivity or CSJAdActivity depending on the guidance flag. At the same time the banner
 * presenter fetches fresh banners. getBannerSuccess clears the cached banners, downloads each
 * cover and saves it under its type. Each completed download calls startAnimation again, which
 * cancels the pending route and restarts the 2000 ms wait with the new cache.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.belnelia.idolclock.AidouApp;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.Banner;
import com.belnelia.idolclock.interfaces.BannerContract;
import com.belnelia.idolclock.presenter.BannerPresenter;
import com.belnelia.idolclock.util.DownloadImageUtils;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

public class SplashActivity extends UMAnalyticsBaseActivity implements BannerContract.View {
    private Handler mEndAnimationHandler;
    private Runnable mEndAnimationRunnable;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private BannerContract.Presenter mPresenter;

    /**
     * Delay in milliseconds before routing, counted again from zero each time startAnimation runs.
     */
    private int time = 2000;

    /**
     * Forces fontScale to 1.0 on each read, so this screen ignores the system font size. Example:
     * a scale of 1.3 is reset to 1.0 and applied through updateConfiguration.
     */
    @Override
    public Resources getResources() {//还原字体大小，适配安卓手机设置中字体大小的设置
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                //非默认值
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusbarUtils.setTransparentStatus(this);
        setContentView(R.layout.activity_splash);
        // initData must run first, because startAnimation uses the handler it creates.
        initData();
        initView();
    }

    private void initData() {
        mEndAnimationHandler = new Handler();
        mPresenter = new BannerPresenter(this,this);
        mPresenter.getBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("启动页面");

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("启动页面");
    }

    private void initView() {
        startAnimation();
    }

    private void startAnimation() {

        // Removes the previous route so that repeated calls leave only one pending.
        mEndAnimationHandler.removeCallbacks(mEndAnimationRunnable);
        String json = new SharedPreferencesHelper(AidouApp.getContext(), "AiDou").getSharedPreference(AidouConfig.LAUNCH_BANNER_KEY,"").toString();
        if (!TextUtils.isEmpty(json)){
            Log.i("splActivity","有广告");

            Gson gson = new Gson();
            Type type = new TypeToken<Banner.DataBean>() {}.getType();
            // The JSON is the single DataBean that saveBannerByType stored for type 1.
            Banner.DataBean dataBean = gson.fromJson(json, type);
            //判断时间有效性
            boolean validTime = dataBean.isValid();
            if (validTime){
                mEndAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startAdActivity();
                    }
                };
                Log.i("splActivity","有效广告");

            }else {
                Log.i("splActivity","无效广告");

                mEndAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startCSJAdActivity();
                    }
                };
            }
        }else {
            Log.i("splActivity","无广告");

            mEndAnimationRunnable = new Runnable() {
                @Override
                public void run() {
                    // The guidance flag defaults to true, so with no banner and no stored flag the
                    // main screen opens.
                    if (isShowGuidance()) {
                        startNextActivity();
                    }else {
                        startCSJAdActivity();
                    }
                }
            };
        }


        mEndAnimationHandler.postDelayed(mEndAnimationRunnable, time);
    }

    /**
     * 启动指定下一页
     */
    private void startNextActivity() {
        // Skips the start when the screen is already finishing; each start method finishes the
        // splash afterwards so Back does not return to it.
        if (isFinishing()) {
            return;
        }
        try {
            final Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动广告页
     */
    private void startAdActivity() {
        if (isFinishing()) {
            return;
        }
        try {
            final Intent intent = new Intent();
            intent.setClass(this, AdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCSJAdActivity() {
        if (isFinishing()) {
            return;
        }
        try {
            final Intent intent = new Intent();
            intent.setClass(this, CSJAdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The helper is created once and reused by later calls.
     */
    private boolean isShowGuidance(){
        if (sharedPreferencesHelper == null){
            sharedPreferencesHelper = new SharedPreferencesHelper(this,"AiDou");
        }

        return (boolean )sharedPreferencesHelper.getSharedPreference(MainActivity.GUIDANCE_IS_SHOW,true);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void getBannerSuccess(final List<Banner.DataBean> bannerList) {
        Log.i("splActivity","获取banner数据成功"+bannerList);

        // A null or empty list keeps the existing cache untouched.
        if (bannerList != null && bannerList.size()>0){
            //移除广告缓存数据
            removeBannerData();

            //遍历bannerList将数据保存在本地
            final Gson gson = new Gson();
            for (final Banner.DataBean dataBean : bannerList) {
                final DownloadImageUtils download = new DownloadImageUtils(AidouApp.getContext());
                download.OnImageDownloadListener(new DownloadImageUtils.OnImageDownloadListener() {
                    @Override
                    public void onComplete(String path) {
                        // The cover URL is replaced by the local path from the download before the
                        // banner is saved.
                        dataBean.setCover_path(path);
                        String data = gson.toJson(dataBean);
                        saveBannerByType(dataBean.getType(),data);
                        // Routing restarts so that the newly saved launch banner decides where to
                        // go, and the wait begins again.
                        startAnimation();
                        Log.i("'splActivity'","下载banner图片成功"+data);

                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed download is only logged, and that banner stays uncached.
                        Log.i("'splActivity'","下载banner图片失败"+error.toString());

                    }
                });
                // Banners without a cover URL are never downloaded, so they are never saved.
                if (!TextUtils.isEmpty(dataBean.getCover_path())){
                    download.download(false,dataBean.getCover_path());
                }
            }
        }

    }

    /**
     * On failure the cached banners stay as they were.
     */
    @Override
    public void getBannerFailure(String errorMessage) {

    }

    //移除缓存广告数据
    private void removeBannerData(){
        SharedPreferencesHelper helper = new SharedPreferencesHelper(AidouApp.getContext(), "AiDou");
        helper.remove(AidouConfig.LAUNCH_BANNER_KEY);
        helper.remove(AidouConfig.HOME_BANNER_KEY);
        helper.remove(AidouConfig.ICON_BANNER_KEY);

    }

    //按照类型保存Banner: 1 启动页, 2 首页, 3 图标
    private void saveBannerByType(int type,String data){
        SharedPreferencesHelper helper = new SharedPreferencesHelper(AidouApp.getContext(), "AiDou");
        switch (type){
            case 1:
                helper.put(AidouConfig.LAUNCH_BANNER_KEY,data);
                break;
            case 2:
                helper.put(AidouConfig.HOME_BANNER_KEY,data);
                break;
            case 3:
                helper.put(AidouConfig.ICON_BANNER_KEY,data);
                break;
        }
    }
}
