/*
 * Immutable holder for one notification's title, content, trigger time, channel ID and notify ID,
 * set once in the constructor and read back through getters.
 */
package com.game.utils;

/** A notification queued while the POST_NOTIFICATIONS permission is being asked for. */
public class NotificationData {
    private final String title;
    private final String content;
    /**
     * Trigger time is kept as a string, in the form sendNotification takes it; the tests pass
     * epoch milliseconds through String.valueOf.
     */
    private final String time;
    private final String channelId;
    private final int notifyId;

    public NotificationData(String title, String content, String time, String channelId, int notifyId) {
        this.title = title;
        this.content = content;
        this.time = time;
        this.channelId = channelId;
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getNotifyId() {
        return notifyId;
    }
}
