/*
 * Thin static wrapper, so callers reach the ad manager through one place. get relies on init
 * having been called first.
 */
package com.belnelia.idolclock.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告SDK管理，由AidouApp初始化
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        TTAdSdk.init(context);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
