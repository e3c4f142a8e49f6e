/*
 * Two static queries through Android system services: whether battery saver is on, and whether any
 * display is in a state other than off. Power save reads as off when PowerManager is unavailable.
 * Screen state reads as off when DisplayManager is unavailable, and as on when querying the
 * displays throws.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

import androidx.annotation.NonNull;

public class DisplayPowerUtils {

    /**
     * Returns true if power save mode is enabled, false otherwise
     *
     * @param context context
     */
    public static boolean isPowerSaveEnabled(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = false;
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            try {
                Display[] displays = dm.getDisplays();
                if (displays != null) {

                    for (Display display : displays) {

                        if (display != null) {
                            int state = display.getState();
                            // Any state other than STATE_OFF counts as on, so doze and unknown
                            // states make this true.
                            isScreenOn |= state != Display.STATE_OFF;
                            if (isScreenOn) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppDebugInfo.INSTANCE.reportException(context, e);
                // Treat the screen as on when the displays can't be queried.
                isScreenOn = true;
            }
        }
        return isScreenOn;
    }
}
