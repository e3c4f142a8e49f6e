/*
 * Checks whether the app is subject to Android battery optimization and decides whether a
 * service-type environment should warn about it. It also opens the system settings screen where
 * the user can exempt the app.
 */
package org.lansaza.lib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import org.lansaza.engine.R;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;

public class ServiceHelper {

    private static final String TAG = KLog.makeLogTag(ServiceHelper.class);

    public static boolean isBatteryOptimized(Context context) {
        boolean optimized = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Below API 23 the result stays false, and any exception while checking is logged and
            // also leaves it false.
            if (KEnv.hasApiLevel(Build.VERSION_CODES.M)) {
                if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    optimized = true;
                }
            }
        } catch (Exception ex) {
            KLog.e(TAG, "Unable to check battery optimization settings", ex);
        }
        return optimized;
    }

    public static boolean shouldWarnBatteryOptimization(Context context) {
        // The environment type is checked first, so for other environment types the PowerManager
        // query is skipped.
        return KEnv.getEnvType().isService() && isBatteryOptimized(context);
    }

    public static void openBatteryOptimizationSettings(Context context) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        try {
            context.startActivity(settingsIntent);
            // The toast is shown only after the settings activity started without an exception.
            Toast.makeText(context, R.string.notification_disable_optimization, Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            KLog.w(TAG, "Unable to open Android Battery Optimization Settings", e);
            // When no activity handles the settings action, the error is logged and passed to
            // KEnv.handleException instead of propagating.
            KEnv.handleException(context, e);
        }
    }
}
