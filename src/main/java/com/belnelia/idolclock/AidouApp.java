/*
 * Keeps the application context in a static field for code that has no Context of its own, then
 * starts the ad SDK and the foreground tracker once per process.
 */
package com.belnelia.idolclock;

import android.app.Application;
import android.content.Context;

import com.belnelia.idolclock.config.TTAdManagerHolder;
import com.belnelia.idolclock.util.ForegroundCallbacks;

public class AidouApp extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        TTAdManagerHolder.init(this);
        ForegroundCallbacks.init(this);
    }

    /**
     * Returns null if it is called before onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
