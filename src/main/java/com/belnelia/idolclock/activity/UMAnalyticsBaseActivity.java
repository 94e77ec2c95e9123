/*
 * Reports each subclass's resume and pause to Umeng session statistics. Subclasses add their own
 * page names with onPageStart and onPageEnd.
 */
package com.belnelia.idolclock.activity;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计基类：向统计上报页面的onResume/onPause
 */
public class UMAnalyticsBaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
