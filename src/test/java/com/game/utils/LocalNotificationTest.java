/*
 * Robolectric tests for ApplicationUtil's local notifications: createChannel, scheduling through
 * sendNotification, the permission request path, and cancelAllPendingNotification.
 * sendNotification must set one alarm per notification and save its ID in the "App" preferences
 * under notifyIDs as a comma-separated list. Firing an alarm delivers to AlarmReceiver, which
 * posts the notification. Each test starts AppActivity and creates the daily channel first.
 */
package com.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cocos.game.AppActivity;
import com.game.receiver.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * Trigger time is one minute ahead, so scheduled alarms lie in the future; alarmAt finds them
     * by this exact value.
     */
    private final long at = System.currentTimeMillis() + 60_000;
    private AppActivity activity;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void startAndCreateChannel() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        notifications = activity.getSystemService(NotificationManager.class);
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ApplicationUtil.createChannel("daily", "Daily", "Daily rewards", NotificationManager.IMPORTANCE_HIGH);
        // Robolectric delivers no broadcast to a manifest receiver without an intent filter, so the
        // test registers the declared receiver as the system would.
        activity.getApplication().registerReceiver(new AlarmReceiver(), new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }

    private String savedIds() {
        return activity.getSharedPreferences("App", Context.MODE_PRIVATE).getString("notifyIDs", "");
    }

    /**
     * Returns the scheduled alarm whose trigger time equals time, or null when none does.
     */
    private ScheduledAlarm alarmAt(long time) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime == time) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void createChannelMakesTheChannel() {
        NotificationChannel channel = notifications.getNotificationChannel("daily");
        assertEquals("Daily", channel.getName());
        assertEquals("Daily rewards", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void firedAlarmsPostTheirNotifications() {
        ApplicationUtil.sendNotification("Energy", "Full again", String.valueOf(at), "daily", 7);
        ApplicationUtil.sendNotification("Chest", "Ready", String.valueOf(at + 1000), "daily", 8);
        // IDs are saved in scheduling order, joined by commas.
        assertEquals("7,8", savedIds());

        alarms.fireAlarm(alarmAt(at));
        alarms.fireAlarm(alarmAt(at + 1000));
        // Fired alarms send broadcasts that run on the main looper, so the looper is idled before
        // the notifications are checked.
        shadowOf(Looper.getMainLooper()).idle();

        Notification energy = shadowOf(notifications).getNotification(7);
        assertEquals("daily", energy.getChannelId());
        assertEquals("Energy", energy.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", energy.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((energy.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(AppActivity.class.getName(),
                shadowOf(energy.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Chest", shadowOf(notifications).getNotification(8).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Sends with notifications disabled and checks that the permission was requested and no alarm
     * was set yet. It then answers the request with result, enabling notifications only when the
     * result is a grant.
     */
    private void sendWithoutPermission(long time, int notifyId, int result) {
        shadowOf(notifications).setNotificationsEnabled(false);
        ApplicationUtil.sendNotification("Energy", "Full again", String.valueOf(time), "daily", notifyId);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(alarmAt(time));

        shadowOf(notifications).setNotificationsEnabled(result == PackageManager.PERMISSION_GRANTED);
        // Delivering the result through the activity routes it to each SDK helper's
        // onRequestPermissionsResult.
        activity.onRequestPermissionsResult(ApplicationUtil.REQ_NOTIFICATIONS, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{result});
    }

    @Test
    public void aGrantReplaysTheQueuedNotificationOnce() {
        sendWithoutPermission(at, 9, PackageManager.PERMISSION_GRANTED);
        // On grant, the queued notification is scheduled with an alarm allowed to fire while the
        // device is idle.
        assertTrue(alarmAt(at).isAllowWhileIdle());

        ApplicationUtil.cancelAllPendingNotification();
        // After cancelling, a second grant must schedule only the newly queued notification: the
        // earlier one is not replayed, and only ID 8 is saved.
        sendWithoutPermission(at + 1000, 8, PackageManager.PERMISSION_GRANTED);
        assertNull(alarmAt(at));
        assertEquals("8", savedIds());
    }

    @Test
    public void aDenialSchedulesNothing() {
        sendWithoutPermission(at, 9, PackageManager.PERMISSION_DENIED);
        // On denial, the queued notification is not scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancellingRemovesEverySavedAlarmAndTheList() {
        ApplicationUtil.sendNotification("Energy", "Full again", String.valueOf(at), "daily", 7);
        ApplicationUtil.sendNotification("Chest", "Ready", String.valueOf(at + 1000), "daily", 8);
        // Both scheduled alarms and the notifyIDs entry must be cleared; the empty default read
        // back shows the entry is gone or empty.
        ApplicationUtil.cancelAllPendingNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", savedIds());
    }
}
