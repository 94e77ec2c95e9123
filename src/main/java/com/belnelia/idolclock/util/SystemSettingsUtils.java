/*
 * Checks notification, overlay, battery-optimization and do-not-disturb access, and opens the
 * matching system settings screen for each. The checks only return booleans; the goTo methods only
 * start an activity, so the caller learns the outcome by checking again later. Screens that cannot
 * target this app fall back to the app details page, which is built from a package URI.
 */
package com.belnelia.idolclock.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 系统权限的检查与对应设置页的跳转。API 23以下没有这些开关的视为已允许（也就不会跳转）。
 */
public class SystemSettingsUtils {

    public static boolean isNotifyEnabled(Context context) {
        // The compat call covers all API levels, so no version check is needed here.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean canDrawOverlays(Context context) {
        // The short-circuit keeps Settings.canDrawOverlays, which was added in API 23, from being
        // called on older versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isIgnoreBatteryOptimization(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isNotificationPolicyAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm.isNotificationPolicyAccessGranted();
    }

    /**
     * 通知设置：channelId为null时打开本应用的通知设置，否则打开该渠道的设置（API 26起；之前打开应用详情）
     */
    public static void goToNotificationSettings(String channelId, Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(channelId == null ? Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    : Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            // The channel extra is added even when channelId is null.
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            intent = appDetails(context);
        }
        context.startActivity(intent);
    }

    public static void goToOverlaySetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context)));
    }

    public static void goToIgnoreBatteryOptimization(Context context) {
        context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri(context)));
    }

    public static void goToNotificationPolicyAccessSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
    }

    /**
     * 自启动：各厂商入口不同，打开应用详情页由用户设置
     */
    public static void goToDefaultSetting(Context context) {
        context.startActivity(appDetails(context));
    }

    private static Intent appDetails(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context));
    }

    private static Uri packageUri(Context context) {
        // Settings actions that target one app expect a "package:" URI carrying the app's package
        // name.
        return Uri.parse("package:" + context.getPackageName());
    }
}
