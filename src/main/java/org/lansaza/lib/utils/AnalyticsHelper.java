/*
 * Sends app usage events and configuration-derived user properties to Firebase Analytics through
 * one shared instance. The first getInstance call builds the instance from the application context
 * and immediately pushes user properties read from KConfig and LauncherUtils. Later calls return
 * the same object and ignore the context they pass. Each log method packs its arguments into a
 * Bundle under standard Firebase parameter keys and logs one named event.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;

public class AnalyticsHelper {

    private static final String LOG_TAG = KLog.makeLogTag(AnalyticsHelper.class);
    /**
     * Set by the first getInstance call and kept for as long as the class stays loaded.
     */
    private static AnalyticsHelper instance;

    private final FirebaseAnalytics firebaseAnalytics;

    private AnalyticsHelper(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        setUserProperties(context);
    }

    public static AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper(context);
        }
        return instance;
    }

    /**
     * Each call overwrites the four named properties with the current KConfig values and the
     * current home launcher package.
     */
    public void setUserProperties(Context context) {
        KConfig config = KConfig.getInstance(context);
        firebaseAnalytics.setUserProperty("config_weather", config.getWeatherSourceName());
        firebaseAnalytics.setUserProperty("config_location_mode", config.getLocationMode(true).toString());
        firebaseAnalytics.setUserProperty("config_widget_size_mode", config.getWidgetSizeMode().toString());
        firebaseAnalytics.setUserProperty("user_launcher", LauncherUtils.getHomeLauncherPackage(context));
    }

    /**
     * Only files whose isTrackable returns true are logged. The item name fills both ITEM_ID and
     * ITEM_NAME.
     */
    public void logPresetLoad (String type, KFile file) {
        if (file.isTrackable()) {
            KLog.debug(LOG_TAG, "onLoad %s %s", type, file);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, type);
            bundle.putString(FirebaseAnalytics.Param.GROUP_ID, file.getGroupId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, file.getItemName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, file.getItemName());
            firebaseAnalytics.logEvent("load_preset", bundle);
        }
    }

    /**
     * A null or empty function name is dropped without logging anything.
     */
    public void logFunctionSelected(String function) {
        if (!TextUtils.isEmpty(function)) {
            KLog.debug(LOG_TAG, "onFunctionSelected %s", function);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, function);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, function);
            firebaseAnalytics.logEvent("select_function", bundle);
        }
    }

    /**
     * Unlike logFunctionSelected, the name is not checked, so a null or empty name is still logged
     * as an event.
     */
    public void logLoadTabSelected(String name) {
        KLog.debug(LOG_TAG, "onLoadTabSelected %s", name);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        firebaseAnalytics.logEvent("select_load_tab", bundle);
    }
}
