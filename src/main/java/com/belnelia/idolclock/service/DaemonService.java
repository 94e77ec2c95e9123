/*
 * Runs as a started foreground service: each start makes sure the notification channel exists,
 * builds a low-importance notification that opens MainActivity, and calls startForeground. onBind
 * returns null, so no client can bind to it.
 */
package com.belnelia.idolclock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.activity.MainActivity;

/**
 * 前台常驻服务，保证闹钟按时响铃；通知点开首页
 */
public class DaemonService extends Service {

    private static final String CHANNEL_ID = "daemon";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android 8.0; creating the channel again on each
        // start keeps the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "闹钟后台运行", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("闹钟正在运行，保证按时响铃")
                .setContentIntent(pendingIntent)
                .build();
        startForeground(MainActivity.notificationId, notification);
        // If the system kills the service, it is restarted and onStartCommand may receive a null
        // intent, which this method never reads.
        return START_STICKY;
    }
}
