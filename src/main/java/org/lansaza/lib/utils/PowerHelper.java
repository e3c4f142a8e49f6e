/*
 * Decides whether the screen is on. On API 20 (KITKAT_WATCH) and later, any display whose state is
 * not STATE_OFF counts as on. Earlier versions ask PowerManager.isScreenOn.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

public class PowerHelper {

    public static boolean isScreenOn(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            try {
                if (dm != null) {
                    Display[] displays = dm.getDisplays();
                    if (displays != null) {
                        for (Display display : displays) {
                            // Any state other than off, such as ON or DOZE, counts, and a single
                            // such display is enough.
                            if (display != null && display.getState() != Display.STATE_OFF) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while reading displays is reported and treated as the screen being
                // on.
                AppDebugInfo.INSTANCE.reportException(context, ex);
                return true;
            }
        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A missing power service yields false.
            result = powerManager != null && powerManager.isScreenOn();
        }
        return result;
    }
}
