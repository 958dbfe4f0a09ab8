/*
 * Robolectric tests for the Firebase side: script events sent through JsbBridgeWrapper must reach
 * Analytics, exceptions must reach Crashlytics, and MyFirebaseMessagingService must turn a push
 * into a notification only with permission and a notification part. Analytics and Crashlytics
 * write what they receive to the log, so assertions read ShadowLog by tag. Each test starts
 * AppActivity first, so FireBaseUtil's init has run before any event is sent.
 */
package com.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private AppActivity activity;
    private NotificationManager notifications;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        notifications = activity.getSystemService(NotificationManager.class);
    }

    private static String analyticsLog() {
        // Joins every Analytics log message with newlines; an empty string means nothing was sent.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void scriptEventsReachAnalytics() {
        JsbBridgeWrapper bridge = JsbBridgeWrapper.getInstance();
        // params is itself a JSON string nested inside the outer JSON, so it is escaped twice; it
        // mixes a string, a small int, a number beyond int range, a double and a boolean to check
        // that each survives as its value.
        bridge.dispatchEventToNative("trackEvent", "{\"eventName\":\"level_up\",\"params\":"
                + "\"{\\\"hero\\\":\\\"mage\\\",\\\"level\\\":3,\\\"coins\\\":12345678901,\\\"ratio\\\":1.5,\\\"first\\\":true}\"}");
        bridge.dispatchEventToNative("setUserProperty", "{\"name\":\"vip\",\"value\":\"gold\"}");
        // setUserID takes the raw string, not JSON.
        bridge.dispatchEventToNative("setUserID", "player-42");

        String log = analyticsLog();
        assertTrue(log, log.startsWith("logEvent level_up "));
        for (String value : new String[]{"hero=mage", "level=3", "coins=12345678901", "ratio=1.5", "first=true"}) {
            assertTrue(log, log.contains(value));
        }
        assertTrue(log, log.contains("setUserProperty vip=gold"));
        assertTrue(log, log.contains("setUserId player-42"));
    }

    @Test
    public void malformedParamsAreLoggedAndNotSent() {
        // The nested params text is not valid JSON, so FireBaseUtil must log an error and skip
        // logEvent.
        JsbBridgeWrapper.getInstance().dispatchEventToNative("trackEvent", "{\"eventName\":\"buy\",\"params\":\"{broken\"}");
        assertTrue(ShadowLog.getLogsForTag("FireBaseUtil").get(0).msg.startsWith("trackEvent error"));
        assertEquals("", analyticsLog());
    }

    @Test
    public void recordExceptionHandsCrashlyticsBothTexts() {
        // Crashlytics must receive one throwable whose message is the two texts joined by "
        // stack:".
        FireBaseUtil.recordException("boom", "at main.js:10");
        assertEquals("boom stack:at main.js:10",
                ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable.getMessage());
    }

    /**
     * Builds a RemoteMessage from raw data keys; the gcm.n keys give it a notification part with
     * this title and body, and the image key is added only when a URL is given.
     */
    private static RemoteMessage push(String imageUrl) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Gift");
        data.putString("gcm.n.body", "Claim it");
        if (imageUrl != null) {
            data.putString("gcm.n.image", imageUrl);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void pushPostsOnChannelZeroWithItsImage() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push(null));
        // The push must land under notification ID 1 on channel 0, with no large icon and a tap
        // intent that opens AppActivity.
        Notification plain = shadowOf(notifications).getNotification(1);
        assertEquals("0", plain.getChannelId());
        assertEquals("Gift", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Claim it", plain.extras.getString(Notification.EXTRA_TEXT));
        assertNull(plain.getLargeIcon());
        assertEquals(AppActivity.class.getName(),
                shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stat_ic_notification.png"));
        boolean[] closedByClient = {false};
        // A one-connection HTTP server on loopback serves the icon PNG as the push image.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads request headers up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream response = client.getOutputStream();
                    response.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
                    response.write(png);
                    response.flush();
                    client.setSoTimeout(5000);
                    // After the reply, end of stream within 5 seconds means the service closed its
                    // image connection.
                    closedByClient[0] = request.read() == -1;
                } catch (IOException e) {
                    // A timeout leaves closedByClient false.
                }
            });
            serve.start();
            service.onMessageReceived(push("http://127.0.0.1:" + server.getLocalPort() + "/gift.png"));
            // Joining the server thread before the assertions makes its write to closedByClient
            // visible here and ensures the download has ended.
            serve.join();
        }
        // The image push reuses ID 1, so this is the replaced notification, now carrying the
        // downloaded image as its large icon.
        assertNotNull(shadowOf(notifications).getNotification(1).getLargeIcon());
        assertTrue("the image connection stays open", closedByClient[0]);
    }

    @Test
    public void pushWithoutPermissionAsksForItAndPostsNothing() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push(null));
        // Without the permission granted, the service must request POST_NOTIFICATIONS from the
        // activity instead of posting.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void pushWithoutNotificationPartIsIgnored() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle data = new Bundle();
        data.putString("from", "server");
        // A message with only data keys has no notification part and must post nothing.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
