/*
 * Builds the intent for the notification listener settings screen and checks whether this app's
 * package appears among enabled listeners.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class NotificationAccess {

    public static Intent getSettingsIntent() {
        return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    }

    public static boolean isNotificationAccessEnabled(Context context) {
        String pkgName = context.getPackageName();
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");

        // A substring match on the stored listener setting; a null setting means no listener is
        // enabled.
        return flat != null && flat.contains(pkgName);
    }
}
