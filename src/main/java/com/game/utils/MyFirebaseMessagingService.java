/*
 * Turns incoming Firebase Cloud Messaging notification payloads into a system notification. On
 * Android 13 and later it posts only when POST_NOTIFICATIONS is already granted; otherwise it asks
 * the current Cocos activity for the permission, and that message is not shown. showNotifyMsg
 * builds the notification, whose tap reopens the game activity, optionally downloads the image as
 * a large icon, makes sure channel "0" exists and posts under the fixed id 1, so each new message
 * replaces the one before.
 */
package com.game.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.R;
import com.cocos.lib.GlobalObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService  extends FirebaseMessagingService
    {
        private static final String TAG = "MyFirebaseMsgService";


        /**
         * Downloads synchronously on the calling thread. decodeStream returns null for data it
         * cannot decode, and callers treat null as no image.
         */
        private static Bitmap getBitmapFromURL(String strURL) throws IOException {

            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try {
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } finally {
                // Closes the stream and the socket alike.
                connection.disconnect();
            }
        }
        @Override
        public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // Messages without a notification part, such as data-only messages, are ignored.
            if (remoteMessage.getNotification() != null) {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();

                // String.valueOf turns a missing image URL into the text "null", which
                // showNotifyMsg checks for.
                String imgUrl = String.valueOf(remoteMessage.getNotification().getImageUrl());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            GlobalObject.getActivity(), Manifest.permission.POST_NOTIFICATIONS) ==
                            PackageManager.PERMISSION_GRANTED) {
                        // FCM SDK (and your app) can post notifications.
                        showNotifyMsg(title,body,imgUrl);
                    } else {
                        // The result is delivered to the activity under request code 1; this
                        // message is not retried after a grant.
                        ActivityCompat.requestPermissions(GlobalObject.getActivity(),
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                1);
                    }
                }
                else
                {
                    showNotifyMsg(title,body,imgUrl);
                }
            }
        }

        @Override
        public void onNewToken(@NonNull String s) {
            super.onNewToken(s);
            Log.d(TAG, "onNewToken: " + s);

        }

        protected void showNotifyMsg(String title, String body,String imgUrl) {
            Log.d(TAG, "title: " + title+", body: " + body+", imgUrl: "+imgUrl);

            // Targets the class of whatever activity GlobalObject currently holds; CLEAR_TOP
            // brings an existing instance forward instead of stacking a new one.
            Intent intent = new Intent(this, GlobalObject.getActivity().getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 is shared by every message, and FLAG_ONE_SHOT lets the intent fire
            // only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The builder's channel is set to "0" by id below, matching the channel created before
            // notify.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(body)
                    .setSound(defaultSoundUri)
                    .setChannelId("0")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setVibrate(new long[] { 0, 100, 200, 300 })
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);

            if(imgUrl!="null")
            {
                Bitmap myBitmap=null;
                try {
                    // A failed download is printed, and the notification is still posted without a
                    // large icon.
                    myBitmap=getBitmapFromURL(imgUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(myBitmap!=null)
                {
                    notificationBuilder.setLargeIcon(myBitmap);
                }
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // A constant id means each post replaces the previous notification rather than adding
            // one.
            int notificationId = 1;
            String channelId = "0";
            String channelName = "notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Recreated on every message. Once the channel exists, recreating it leaves its
            // importance, lights, vibration and sound as first set.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 100, 200, 300 });
            notificationChannel.setSound(defaultSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationManager.notify(notificationId, notificationBuilder.build());

        }
    }
