package org.lansaza.lib.utils;

import android.content.Context;

import org.lansaza.lib.AppEnvironment;

/**
 * SD card (shared storage) state.
 */
public class SdCardUtils {

    private SdCardUtils() {
    }

    /**
     * Forgets the cached storage dir (AppEnvironment keeps it for 10 seconds), so storage that
     * just became readable, e.g. after the storage permission is granted, is found on the next
     * read.
     */
    public static void refresh(Context context) {
        AppEnvironment.clearExternalStorageDir();
    }
}
