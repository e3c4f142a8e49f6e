/*
 * Maps the integer ringer mode from AudioManager onto three enum values.
 */
package org.lansaza.lib.brokers;

import android.media.AudioManager;

import androidx.annotation.NonNull;

/**
 * Enumeration for AudioManager.getRingerMode
 */

public enum RingerMode {
    NORMAL,
    SILENT,
    VIBRATE;

    @NonNull
    public static RingerMode fromAudioManagerMode(int mode) {
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                return SILENT;

            case AudioManager.RINGER_MODE_VIBRATE:
                return VIBRATE;

            // RINGER_MODE_NORMAL and any unrecognized value both yield NORMAL, so the method never
            // returns null.
            case AudioManager.RINGER_MODE_NORMAL:
            default:
                return RingerMode.NORMAL;
        }
    }

}
