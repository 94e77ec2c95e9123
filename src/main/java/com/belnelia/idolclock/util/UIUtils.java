/*
 * Converts the screen width and height from Utils.getDisplayInfo pixels to dp by dividing by the
 * display density; for example, 1080 px at density 3 gives 360 dp.
 */
package com.belnelia.idolclock.util;

import android.content.Context;

/**
 * 屏幕尺寸（dp）
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        return Utils.getDisplayInfo(context, false) / context.getResources().getDisplayMetrics().density;
    }

    public static float getHeight(Context context) {
        return Utils.getDisplayInfo(context, true) / context.getResources().getDisplayMetrics().density;
    }
}
