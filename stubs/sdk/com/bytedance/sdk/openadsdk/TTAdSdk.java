// Stand-in for the ad SDK's entry point (a plain stand-in, no real SDK): init makes the manager, getAdManager hands
// it out.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sAdManager;

    public static void init(Context context) {
        sAdManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
