/*
 * Shows one web page inside the app. initData picks the address and toolbar title from the intent,
 * and initView loads the address into a WebView. Both the toolbar's left action and the system
 * back key go through leave.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页：type 2 隐私协议，type 3 Banner的url（标题webview_title）。
 * from_type 1 表示从启动广告页来，离开时进入首页。
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;
    private int fromType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("网页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("网页");
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra("from_type", 0);
        // Type 2 ignores any url extra and uses the configured privacy-policy address. Every other
        // type, including a missing one, reads "url" and "webview_title" from the intent.
        if (intent.getIntExtra("type", 0) == 2) {
            url = AidouConfig.getPrivacyPolicyUrl();
            title = "隐私协议";
        } else {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("webview_title");
        }
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        // WebView keeps scripts off by default, and this turns them on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setBaseActionListener(new BaseActionListener() {
            @Override
            public void leftAction() {
                leave();
            }
        });
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    /**
     * With from_type 1, CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward
     * and drops the activities above it, or creates one if none exists. This page finishes in
     * every case.
     */
    private void leave() {
        if (fromType == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected String getToolBarTitle() {
        return title;
    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected void rightBtnOnClick() {
    }
}
