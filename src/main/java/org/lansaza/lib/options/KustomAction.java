/*
 * Actions a user can trigger, some marked by annotations for the lockscreen environment or debug
 * use. Connectivity toggles run through doToggle, which hands them to ConnectivityToggle.
 */
package org.lansaza.lib.options;

import android.content.Context;

import app.marker.RuntimeRetainedMarker;

import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Debug;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.ConnectivityToggle;
import org.lansaza.lib.utils.EnumOptions;

public enum KustomAction implements Labeled {
    ADVANCED_EDITOR,

    @Env(KEnvType.LOCKSCREEN)
    UNLOCK,

    WEATHER_UPDATE, TEXT_UPDATE, BITMAP_UPDATE,

    NOTIF_OPEN, NOTIF_CLOSE, NOTIF_CLOSE_ALL,

    @RuntimeRetainedMarker
    TOGGLE_WIFI,
    @RuntimeRetainedMarker
    TOGGLE_BT,

    @Debug
    CRASH;

    /**
     * Covers NOTIF_OPEN and NOTIF_CLOSE, while NOTIF_CLOSE_ALL returns false.
     */
    public boolean isNotification() {
        return this == NOTIF_OPEN || this == NOTIF_CLOSE;
    }

    public boolean isToggle() {
        // Matches by name prefix, so TOGGLE_WIFI and TOGGLE_BT qualify.
        return this.toString().startsWith("TOGGLE_");
    }

    public void doToggle(Context context) {
        switch (this) {
            case TOGGLE_WIFI:
                ConnectivityToggle.toggleWifi(context);
                break;

            case TOGGLE_BT:
                ConnectivityToggle.toggleBluetooth();
                break;
            // Call doToggle only for constants where isToggle is true; any other constant throws
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unsupported toggle");
        }
    }

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }

}
