/*
 * Reports whether the app is still subject to the system's battery optimization and, when it is,
 * opens the settings screen where the user can exempt it. openBatteryOptimizationSettings runs
 * checkBatteryOptimized first, so the screen opens only on API M or later and only when that check
 * returns true.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;

public class BatteryHelper {
    private static final String logTag = KLog.makeLogTag(BatteryHelper.class);

    public static boolean checkBatteryOptimized(@NonNull Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (KEnv.hasApi(Build.VERSION_CODES.M)) {
                // A null PowerManager yields false, the same answer as an app that is already
                // exempt.
                return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            }
        } catch (Exception e) {
            KLog.w(logTag, "Unable to check battery optimization settings");
        }
        // Reached below API M or after any exception, so callers treat those cases as not
        // optimized and skip the settings screen.
        return false;
    }

    public static void openBatteryOptimizationSettings(@NonNull Context context) {
        if (checkBatteryOptimized(context)) {
            Intent intent = new Intent();
            if (KEnv.hasApi(Build.VERSION_CODES.M)) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                context.startActivity(intent);
            }
        }
    }

}
