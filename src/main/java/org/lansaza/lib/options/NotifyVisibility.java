package org.lansaza.lib.options;

import android.app.Notification;

import org.lansaza.lib.serialization.Labeled;

/**
 * How the notification shows on the lock screen.
 */
public enum NotifyVisibility implements Labeled {
    SHOW_ON_LOCK_SCREEN(Notification.VISIBILITY_PUBLIC),
    HIDE_CONTENT_ON_LOCK_SCREEN(Notification.VISIBILITY_PRIVATE),
    HIDE_ON_LOCK_SCREEN(Notification.VISIBILITY_SECRET);

    private final int channelVisibility;

    NotifyVisibility(int channelVisibility) {
        this.channelVisibility = channelVisibility;
    }

    /** The Notification.VISIBILITY_* value for the channel and the notification. */
    public int getChannelVisibility() {
        return channelVisibility;
    }
}
