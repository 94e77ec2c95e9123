/*
 * Tracks whether any activity of the app is showing and tells registered listeners when the app as
 * a whole comes to the front or leaves it. init must run once with the Application to create the
 * shared instance and hook activity lifecycle events; get returns that instance, or null before
 * init. A resume marks the app foreground at once, but a pause only schedules a delayed check.
 * Moving from one activity to another therefore cancels the check and fires nothing.
 */
package com.belnelia.idolclock.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听应用前后台切换：有页面resume即为前台；页面pause后500ms内没有页面resume即为后台
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final long CHECK_DELAY = 500;
    private static ForegroundCallbacks instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove itself from inside a callback while the list
     * is being iterated.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean foreground = false;
    private boolean paused = true;
    private Runnable check;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static void init(Application application) {
        instance = new ForegroundCallbacks();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ForegroundCallbacks get(Context context) {
        // The context argument is not used.
        return instance;
    }

    /**
     * A listener added while the app is already in front (MainActivity opened from the splash)
     * is told so at once, as it missed the switch.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
        if (foreground) {
            listener.onBecameForeground();
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        // Cancels a pending background check: a pause of A followed by a resume of B within 500 ms
        // keeps foreground true and notifies nobody.
        if (check != null) {
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        check = new Runnable() {
            @Override
            public void run() {
                // Both flags are checked again because a resume may have run between posting and
                // running; foreground also stops background from being reported twice.
                if (foreground && paused) {
                    foreground = false;
                    for (Listener listener : listeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        };
        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
