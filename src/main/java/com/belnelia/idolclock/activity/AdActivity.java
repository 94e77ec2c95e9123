/*
 * Shows a launch banner read from preferences during a short countdown, then moves on to
 * MainActivity. onCreate draws the stored banner and posts countdownRunnable, which reschedules
 * itself once a second through the shared handler until count_down_time reaches zero. Tapping the
 * image or the skip label cancels the pending tick before opening WebViewActivity or MainActivity,
 * so only one destination is started. Both exits finish this activity, so Back does not return to
 * the ad.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belnelia.idolclock.AidouApp;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.Banner;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.util.SharedPreferencesHelper;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AdActivity extends UMAnalyticsBaseActivity {

    private ImageView mAdImv;
    private TextView mSkipTv;

    /**
     * Main-thread handler; the same instance must both post and remove countdownRunnable,
     * otherwise removeCallbacks would not find the pending tick.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left on the skip label; it drops by one per tick and decides when the countdown
     * ends.
     */
    private int count_down_time = 3; /*倒计时*/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusbarUtils.setTransparentStatus(this);
        setContentView(R.layout.activity_ad);
        initView();
        startCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("启动广告页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("启动广告页面");
    }

    /**
     * 当activity销毁后不执行回调，否则间隔3s后会启动mainActivity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCountdown();
    }

    private void initView() {
        mAdImv = (ImageView) findViewById(R.id.imv_ad);
        mSkipTv = (TextView) findViewById(R.id.tv_skip);
        // The banner is stored as JSON under LAUNCH_BANNER_KEY in the "AiDou" preferences. An
        // empty value skips the image and both click listeners.
        String banner = new SharedPreferencesHelper(AidouApp.getContext(), "AiDou")
                .getSharedPreference(AidouConfig.LAUNCH_BANNER_KEY, "").toString();
        if (!TextUtils.isEmpty(banner)) {
            // Turns the stored JSON into a single Banner.DataBean, whose cover path, URL and title
            // feed the image and the web page.
            final Banner.DataBean dataBean = new Gson().fromJson(banner, new TypeToken<Banner.DataBean>() {
            }.getType());
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL);
            // Centre-crops the cover, then applies the corner transform; the white placeholder,
            // error and fallback keep the area white while loading, after a failed load, or when
            // the cover path is null.
            GlideApp.with(this)
                    .load(dataBean.getCover_path())
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation)))
                    .placeholder(R.color.white).error(R.color.white).fallback(R.color.white).into(mAdImv);
            mAdImv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel first so the pending tick cannot also start MainActivity after the
                    // web page opens.
                    removeCountdown();
                    startWebviewActivity(dataBean);
                }
            });
            mSkipTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCountdown();
                    startMainActivity();
                }
            });
        }
    }

    /**
     * Each call schedules one tick a second ahead; the runnable calls it again to chain the ticks.
     */
    private void startCountdown() {
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void removeCountdown() {
        handler.removeCallbacks(countdownRunnable);
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 3, the label shows 3, 2 and 1 at one, two and three seconds and
            // count_down_time reaches 0, so the fourth tick, at about four seconds, opens
            // MainActivity.
            if (count_down_time > 0) {
                mSkipTv.setText("跳过 | " + count_down_time + " s");
                count_down_time--;
                startCountdown();
            } else {
                startMainActivity();
            }
        }
    };

    private void startMainActivity() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            // If MainActivity is already in the task, the activities above it are cleared and that
            // instance receives this intent instead of a new one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWebviewActivity(Banner.DataBean dataBean) {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("type", 3);
            // The banner's URL and title become the page to load and its heading.
            intent.putExtra("url", dataBean.getUrl());
            intent.putExtra("webview_title", dataBean.getTitle());
            intent.putExtra("from_type", 1); /*从启动广告页来*/
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
