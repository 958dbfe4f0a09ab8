/*
 * Turns a fired alarm intent into a posted notification. It reads notifyId, channelId, title and
 * content from the extras and builds a tap action that relaunches the app. It posts under
 * notifyId, so a later notification with the same ID replaces this one.
 */
package com.game.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.cocos.game.R;

/**
 * Posts the local notification that ApplicationUtil.sendNotification scheduled, from the alarm
 * intent's extras. Tapping it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing notifyId extra reads as 0.
        int notifyId = intent.getIntExtra("notifyId", 0);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using notifyId as the request code keeps each ID's PendingIntent distinct;
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, launch, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, intent.getStringExtra("channelId"))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, builder.build());
    }
}
