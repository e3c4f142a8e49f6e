/*
 * Answers two device-state queries through system services: whether battery saver is on, and
 * whether any display is in a state other than off.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

import androidx.annotation.NonNull;

public class DeviceState {

    public static boolean isPowerSaveMode(@NonNull Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (pm != null && pm.isPowerSaveMode());
    }

    public static boolean isScreenOn(Context c) {
        DisplayManager dm = (DisplayManager) c.getSystemService(Context.DISPLAY_SERVICE);
        try {
            // A missing display service or display list counts as screen off, while any exception
            // is reported to diagnostics and treated as screen on.
            if (dm != null) {
                Display[] displays = dm.getDisplays();
                if (displays != null) {
                    for (Display display : displays) {
                        // Any state other than STATE_OFF counts, so a dozing or unknown-state
                        // display also makes the result true.
                        if (display != null && display.getState() != Display.STATE_OFF) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DiagnosticsInfoProvider.INSTANCE.reportException(c, ex);
            return true;
        }
        return false;
    }
}
