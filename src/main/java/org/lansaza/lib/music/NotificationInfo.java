package org.lansaza.lib.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the notifications the listener holds for {@link org.lansaza.lib.services.SBNService}.
 * Notifications are addressed by index in one of two lists: plain notifications, or group
 * summaries when summary is true (the "s" selectors of the notification function). An index out
 * of range gives null, 0 or "".
 */
public final class NotificationInfo {

    private NotificationInfo() {
    }

    /**
     * Ongoing notifications (media, downloads, foreground services) are not counted or listed.
     */
    public static boolean isRelevant(@NonNull StatusBarNotification sbn) {
        return !sbn.isOngoing();
    }

    @NonNull
    public static StatusBarNotification[] getActiveNotifications() {
        return NotificationService.getCurrentNotifications();
    }

    private static List<StatusBarNotification> list(boolean summary) {
        List<StatusBarNotification> result = new ArrayList<>();
        for (StatusBarNotification sbn : getActiveNotifications()) {
            boolean isSummary = (sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0;
            if (isSummary == summary) {
                result.add(sbn);
            }
        }
        return result;
    }

    @Nullable
    private static StatusBarNotification get(int index, boolean summary) {
        List<StatusBarNotification> sbns = list(summary);
        return index >= 0 && index < sbns.size() ? sbns.get(index) : null;
    }

    @Nullable
    private static Notification notification(int index, boolean summary) {
        StatusBarNotification sbn = get(index, summary);
        return sbn != null ? sbn.getNotification() : null;
    }

    public static int getTotalCount(boolean summary) {
        return list(summary).size();
    }

    /**
     * Counted by the listener as notifications of the package are posted and removed.
     */
    public static int getCountByKey(@Nullable String packageName) {
        return NotificationService.getNotificationCount(packageName);
    }

    /**
     * The selector of the first notification of a package, e.g. "2", or "s0" when only a group
     * summary of it is shown; "-1" when the package has none.
     */
    @NonNull
    public static String getKeyFor(@Nullable String packageName) {
        List<StatusBarNotification> plain = list(false);
        for (int i = 0; i < plain.size(); i++) {
            if (plain.get(i).getPackageName().equals(packageName)) {
                return String.valueOf(i);
            }
        }
        List<StatusBarNotification> summaries = list(true);
        for (int i = 0; i < summaries.size(); i++) {
            if (summaries.get(i).getPackageName().equals(packageName)) {
                return "s" + i;
            }
        }
        return "-1";
    }

    /**
     * The number the app set on the notification, e.g. the unread messages it stands for.
     */
    public static int getPriority(int index, boolean summary) {
        Notification n = notification(index, summary);
        return n != null ? n.number : 0;
    }

    @NonNull
    public static String getPackageName(int index, boolean summary) {
        StatusBarNotification sbn = get(index, summary);
        return sbn != null ? sbn.getPackageName() : "";
    }

    public static long getTimestamp(int index, boolean summary) {
        StatusBarNotification sbn = get(index, summary);
        return sbn != null ? sbn.getPostTime() : 0;
    }

    @NonNull
    public static String getTicker(int index, boolean summary) {
        Notification n = notification(index, summary);
        return n != null && n.tickerText != null ? n.tickerText.toString() : "";
    }

    @NonNull
    public static String getTitle(int index, boolean summary) {
        return extraText(index, summary, Notification.EXTRA_TITLE);
    }

    @NonNull
    public static String getText(int index, boolean summary) {
        return extraText(index, summary, Notification.EXTRA_TEXT);
    }

    @NonNull
    private static String extraText(int index, boolean summary, @NonNull String extra) {
        Notification n = notification(index, summary);
        CharSequence text = n != null ? n.extras.getCharSequence(extra) : null;
        return text != null ? text.toString() : "";
    }

    @NonNull
    public static String getSubText(int index, boolean summary) {
        Notification n = notification(index, summary);
        CharSequence text = n != null ? n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT) : null;
        return text != null ? text.toString() : "";
    }

    @NonNull
    public static String getCategory(int index, boolean summary) {
        Notification n = notification(index, summary);
        return n != null && n.category != null ? n.category : "";
    }

    public static int getIconResId(int index, boolean summary) {
        Notification n = notification(index, summary);
        return n != null ? n.icon : 0;
    }

    @Nullable
    public static Icon getIcon(int index, boolean summary) {
        Notification n = notification(index, summary);
        return n != null ? n.getSmallIcon() : null;
    }

    @Nullable
    public static Icon getLargeIcon(int index, boolean summary) {
        Notification n = notification(index, summary);
        return n != null ? n.getLargeIcon() : null;
    }

    /**
     * The large icon as a bitmap: the one given in the extras, else the large icon when it loads
     * as a bitmap drawable.
     */
    @Nullable
    public static Bitmap getBitmap(@NonNull Context context, int index, boolean summary) {
        Notification n = notification(index, summary);
        if (n == null) {
            return null;
        }
        Bundle extras = n.extras;
        Object large = extras != null ? extras.get(Notification.EXTRA_LARGE_ICON) : null;
        if (large instanceof Bitmap) {
            return (Bitmap) large;
        }
        Icon icon = n.getLargeIcon();
        Drawable drawable = icon != null ? icon.loadDrawable(context) : null;
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Nullable
    public static PendingIntent getContentIntent(int index, boolean summary) {
        Notification n = notification(index, summary);
        return n != null ? n.contentIntent : null;
    }

    @Nullable
    public static PendingIntent getDeleteIntent(int index, boolean summary) {
        Notification n = notification(index, summary);
        return n != null ? n.deleteIntent : null;
    }
}
