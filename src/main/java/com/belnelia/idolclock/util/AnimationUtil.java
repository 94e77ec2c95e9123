package com.belnelia.idolclock.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 渐显渐隐动画
 */
public class AnimationUtil {

    /**
     * Shows the view, fading it in over duration ms.
     */
    public static void setShowAnimation(View view, int duration) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Hides the view (GONE) at once; a view with a running animation is still drawn, so it fades
     * out over duration ms.
     */
    public static void setHideAnimation(View view, int duration) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        view.setVisibility(View.GONE);
        view.startAnimation(animation);
    }
}
