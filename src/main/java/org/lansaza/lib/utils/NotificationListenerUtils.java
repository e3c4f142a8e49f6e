/*
 * Reports whether this app appears in the secure setting that lists enabled notification
 * listeners, and builds the intent that opens that setting's screen.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Helpers for the notification listener access setting
 */
public class NotificationListenerUtils {
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        // A missing setting counts as not enabled. Otherwise the app's package name is searched
        // for as a substring.
        return ((flat != null) && flat.contains(pkgName));
    }

    public static Intent createNotificationListenerSettingsIntent() {
        return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    }
}
