/*
 * Static facade that forwards environment, API-level, Gson, storage, refresh-broadcast and toast
 * requests to AppEnvironment. init must run first: it starts AppEnvironment and keeps the
 * application context that isLowRamDevice needs. Many methods are aliases of one another and add
 * no behaviour.
 */
package org.lansaza.lib;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.File;

/**
 * Environment helpers of the newer code: each answer comes from {@link AppEnvironment}.
 * The several env getters all return the env type of this app.
 */
public final class ApiUtils {

    /**
     * Written by init and read by isLowRamDevice, possibly on different threads, so it is
     * volatile.
     */
    private static volatile Context appContext;

    private ApiUtils() {
    }

    /**
     * Starts the app environment and keeps the application context for {@link #isLowRamDevice()}.
     */
    public static void init(@NonNull Context context) {
        // Only the application context is kept, so an activity passed in is not held.
        appContext = context.getApplicationContext();
        AppEnvironment.init(context);
    }

    // Env type

    @NonNull
    public static KEnvType getEnvType() {
        return AppEnvironment.getEnvType();
    }

    /**
     * This getter and every one below it, down to animationSettings, simply returns getEnvType.
     */
    public static KEnvType getEnv() {
        return getEnvType();
    }

    public static KEnvType getConfig() {
        return getEnvType();
    }

    public static KEnvType getEnvironment() {
        return getEnvType();
    }

    public static KEnvType getCurrentEnvironment() {
        return getEnvType();
    }

    public static KEnvType getCurrentEnvType() {
        return getEnvType();
    }

    public static KEnvType getCurrent() {
        return getEnvType();
    }

    public static KEnvType get() {
        return getEnvType();
    }

    public static KEnvType getDeviceInfo() {
        return getEnvType();
    }

    public static KEnvType animationSettings() {
        return getEnvType();
    }

    // API level

    public static boolean isAtLeast(int api) {
        // Asks AppEnvironment whether the device's SDK level is at least api.
        return AppEnvironment.isSdkAtLeast(api);
    }

    /**
     * isApiLevelAtLeast and isAtLeastApi both simply forward to isAtLeast.
     */
    public static boolean isApiLevelAtLeast(int api) {
        return isAtLeast(api);
    }

    public static boolean isAtLeastApi(int api) {
        return isAtLeast(api);
    }

    /**
     * False until {@link #init(Context)} has run.
     */
    public static boolean isLowRamDevice() {
        // Reads the volatile field once, so the null check and the use below see the same context.
        Context context = appContext;
        if (context == null) {
            return false;
        }
        // getSystemService may return null, and a null manager counts as not low-RAM.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    // Gson, versions, folders

    public static Gson getGson() {
        // The compact Gson, as opposed to the pretty one in getExportGson.
        return AppEnvironment.getGson();
    }

    /**
     * Pretty-printed, for data handed out (clipboard, export).
     */
    public static Gson getExportGson() {
        return AppEnvironment.getGsonPretty();
    }

    public static int getAppVersionCode(Context context) {
        return AppEnvironment.getVersionCode(context);
    }

    public static File getExternalStorageDir() {
        return AppEnvironment.getExternalStorageDir();
    }

    // Refresh broadcasts

    public static void requestUpdate(Context context, String tag, ContentFlags flags) {
        // The tag and flags go to AppEnvironment's refresh broadcast; dispatchBroadcast is the
        // same call.
        AppEnvironment.sendRefreshBroadcast(context, tag, flags);
    }

    public static void dispatchBroadcast(Context context, String tag, ContentFlags flags) {
        requestUpdate(context, tag, flags);
    }

    // Messages

    public static void showToast(Context context, String text) {
        AppEnvironment.showToastText(context, text);
    }

    public static void showToast(Context context, int resId) {
        AppEnvironment.showToast(context, resId);
    }

    /**
     * Same as showToast with a resource id.
     */
    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    /**
     * Reports the error to the user as a toast, through AppEnvironment.
     */
    public static void handleException(Context context, Throwable error) {
        AppEnvironment.showErrorToast(context, error);
    }
}
