/*
 * Shows a splash ad from the SDK held by TTAdManagerHolder, then opens MainActivity. onCreate
 * finds the container, creates the ad loader, reads the code id and template flag from the intent
 * and requests a splash ad with a 4000 ms limit. A loaded ad's view is placed in the container; an
 * error, a timeout, a view that cannot be shown, a skip, or the end of the ad's own countdown each
 * lead to startMainActivity.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.TTAdManagerHolder;
import com.belnelia.idolclock.util.StatusbarUtils;
import com.belnelia.idolclock.util.ToastUtils;
import com.belnelia.idolclock.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 开屏广告（穿山甲）
 */
public class CSJAdActivity extends UMAnalyticsBaseActivity {

    private final static String TAG = "CSJAdActivity";
    /**
     * Passed as the load timeout; if no ad arrives within it, onTimeout fires and the app moves
     * on.
     */
    private static final int AD_TIME_OUT = 4000;     /*等待广告加载出来的最大时间*/
    /**
     * Replaced by the "splash_rit" intent extra when that extra is non-empty.
     */
    private String mCodeId = "YOUR_SPLASH_CODE_ID";  /*广告id*/
    private boolean mIsExpress = false;              /*是否请求模板广告*/
    private FrameLayout mCSJAdContainer;
    private TTAdNative mTTAdNative;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusbarUtils.setTransparentStatus(this);
        setContentView(R.layout.activity_csjad);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("穿山甲开屏广告页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("穿山甲开屏广告页");
    }

    private void initData() {
        // The loader must exist before loadSplashAd uses it, and getExtraInfo must run before the
        // load so the slot carries the intent's code id and template flag.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        getExtraInfo();
        loadSplashAd();
    }

    private void initView() {
        mCSJAdContainer = (FrameLayout) findViewById(R.id.csjad_container);
    }

    private void getExtraInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String codeId = intent.getStringExtra("splash_rit"); /*获取代码位*/
        if (!TextUtils.isEmpty(codeId)) {
            this.mCodeId = codeId;
        }
        mIsExpress = intent.getBooleanExtra("is_express", false);/*是否支持模板*/
    }

    private void loadSplashAd() {
        AdSlot adSlot = null;
        // A template request also gives the SDK the size its view may take, from the screen width
        // in dp and UIUtils.getHeight; both kinds ask for 1080x1920 images and allow deep links.
        if (mIsExpress) {
            float expressViewWidth = UIUtils.getScreenWidthDp(this);
            float expressViewHeight = UIUtils.getHeight(this);
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @MainThread
            @Override
            public void onError(int i, String s) {
                // An error is only logged; the user is taken on to MainActivity.
                Log.d(TAG, String.valueOf(s));
                startMainActivity();
            }

            @MainThread
            @Override
            public void onTimeout() {
                ToastUtils.show("开屏广告加载超时");
                startMainActivity();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d(TAG, "开屏广告请求成功");
                if (ttSplashAd == null) {
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                // The view is attached only while the activity is not finishing, and clearing the
                // container first keeps a single splash view in it; otherwise the app goes
                // straight on.
                if (view != null && mCSJAdContainer != null && !CSJAdActivity.this.isFinishing()) {
                    mCSJAdContainer.removeAllViews();
                    //把SplashView添加到ViewGroup中
                    mCSJAdContainer.addView(view);
                } else {
                    startMainActivity();
                }

                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        startMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        startMainActivity();
                    }
                });
                // Download toasts are wired only for ads whose interaction is an app download.
                if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        // onDownloadActive fires repeatedly during a download; this flag limits
                        // the downloading toast to the first report, while pause, failure, finish
                        // and install toast every time.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long l, long l1, String s, String s1) {
                            if (!hasShow) {
                                ToastUtils.show("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long l, long l1, String s, String s1) {
                            ToastUtils.show("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long l, long l1, String s, String s1) {
                            ToastUtils.show("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long l, String s, String s1) {
                            ToastUtils.show("下载完成...");
                        }

                        @Override
                        public void onInstalled(String s, String s1) {
                            ToastUtils.show("安装完成...");
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }

    /**
     * Reached from several callbacks; CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity
     * instead of stacking another.
     */
    private void startMainActivity() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Clears the splash view out of the container before the activity finishes.
            mCSJAdContainer.removeAllViews();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
