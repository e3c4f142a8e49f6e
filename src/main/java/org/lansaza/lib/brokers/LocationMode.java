package org.lansaza.lib.brokers;

import android.content.Context;
import android.provider.Settings;

import org.lansaza.lib.utils.NumberUtils;

/**
 * Enum containing the current location mode from the system settings
 */

public enum LocationMode {
    // 0: location off
    OFF,

    // 1: sensors only
    SENSORS_ONLY,

    // 2: low accuracy
    BATTERY_SAVING,

    // 3: high accuracy
    HIGH_ACCURACY,

    // Other
    UNKNOWN;

    private static LocationMode fromInt(int ordinal) {
        // Out-of-range values clamp into range, so indexing never throws. For example, -1 maps to
        // OFF and 7 maps to UNKNOWN.
        return values()[NumberUtils.clamp(OFF.ordinal(), UNKNOWN.ordinal(), ordinal)];
    }

    public static LocationMode getCurrent(Context context) {
        try {
            return fromInt(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE));
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
