/*
 * Sends usage events and user properties to Firebase Analytics through one shared instance.
 * getInstance creates that instance on the first call, using the given context's application
 * context, and immediately records the current settings as user properties. Later setting changes
 * reach analytics only if setUserProperties is called again. Each log method builds a Bundle of
 * item fields and sends it under a fixed event name.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.lansaza.config.WeatherPrefs;
import org.lansaza.config.WidgetSettings;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.KFile;

/**
 * Helper for Analytics tracking
 */
public class AnalyticsTracker {

    private final static String LOG_TAG = AppLogger.tagFor(AnalyticsTracker.class);

    private final FirebaseAnalytics firebaseAnalytics;
    
    /**
     * Created lazily by getInstance with no locking; later calls ignore their context argument.
     */
    private static AnalyticsTracker instance;

    private AnalyticsTracker(@NonNull Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        setUserProperties(context);
    }

    public static AnalyticsTracker getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Track a preset/template load
     * @param category The preset category
     * @param file The preset file
     */
    public void logPresetLoad(String category, KFile file) {
        // Files from the sdcard authority are not reported. For other files the authority goes in
        // as the group, and the base name serves as both item id and item name.
        if (!KFile.isSdcardAuthority(file.getAuthority())) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            bundle.putString(FirebaseAnalytics.Param.GROUP_ID, file.getAuthority());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, file.getBaseName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, file.getBaseName());
            firebaseAnalytics.logEvent("load_preset", bundle);
        }
    }

    /**
     * Track a left drawer item click
     * @param id The label
     */
    public void logDrawerClick(String id) {
        // Null or empty labels send nothing. logLoadTab, unlike this method and logFunctionSelect,
        // sends its event without such a check.
        if (!TextUtils.isEmpty(id)) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
            firebaseAnalytics.logEvent("click_drawer", bundle);
        }
    }

    /**
     * Track a menu function click
     * @param id The label
     */
    public void logFunctionSelect(String id) {
        if (!TextUtils.isEmpty(id)) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
            firebaseAnalytics.logEvent("select_function", bundle);
        }
    }

    /**
     *  Track a "Load" tab click
     * @param id The label
     */
    public void logLoadTab(String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
        firebaseAnalytics.logEvent("select_load_tab", bundle);
    }

    /**
     * Attach User Info
     * @param context Context used to read the current settings
     */
    public void setUserProperties(Context context) {
        // Each property is read fresh from the current settings: weather provider name, location
        // mode, widget size mode, and the package reported by ProxyLauncher.getLauncherPackage.
        firebaseAnalytics.setUserProperty("config_weather", WeatherPrefs.Statics.get(context).getProviderName());
        firebaseAnalytics.setUserProperty("config_location_mode", AppSettings.getInstance(context).getLocationMode(true).toString());
        firebaseAnalytics.setUserProperty("config_widget_size_mode", WidgetSettings.Companion.get(context).getSizeMode().toString());
        firebaseAnalytics.setUserProperty("user_launcher", ProxyLauncher.getLauncherPackage(context));
    }

    /**
     * Stores the given value as the has_pro user property; setPurchaseState does the same for
     * purchase_state.
     */
    public void setProProperty(String value) {
        firebaseAnalytics.setUserProperty("has_pro", value);
    }

    public void setPurchaseState(String state) {
        firebaseAnalytics.setUserProperty("purchase_state", state);
    }
}
