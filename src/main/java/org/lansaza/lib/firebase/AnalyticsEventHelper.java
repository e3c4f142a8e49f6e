/*
 * Builds one Firebase Analytics event through chained setters, then records it with send(). The
 * setters only fill fields. send() packs them into a Bundle and adds an outcome suffix to the
 * transaction id when one is set. It then logs the bundle locally, records the event and stores
 * the item id as the "weather_provider" user property. setTransactionId and setLocation both write
 * transactionId, so whichever runs last wins.
 */
package org.lansaza.lib.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.lansaza.lib.KLog;

public class AnalyticsEventHelper {
    private static final String logTag = KLog.makeLogTag(AnalyticsEventHelper.class);

    private final FirebaseAnalytics analytics;
    private final String eventName;
    private String itemId = "";
    private String transactionId = "";
    private String group = "";
    /**
     * Null means no outcome was given, so send() adds no "_ok" or "_ko" suffix.
     */
    private Boolean outcome = null;

    @SuppressLint("MissingPermission")
    public AnalyticsEventHelper(Context context, String eventName) {
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.eventName = eventName;
    }

    public AnalyticsEventHelper setTransactionId(String apiKey, String transactionId) {
        // Takes characters 4 to 7 of apiKey and reverses them, then appends "_" and the lowercased
        // id: key characters "wxyz" with id "ABC" give "zyxw_abc". StringUtils.substring clamps a
        // short or null key rather than throwing, but a null id throws on toLowerCase.
        this.transactionId = StringUtils.reverse(StringUtils.substring(apiKey, 4, 8));
        this.transactionId += "_";
        this.transactionId += transactionId.toLowerCase();
        return this;
    }

    public AnalyticsEventHelper setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public AnalyticsEventHelper setGroup(String group) {
        this.group = group;
        return this;
    }

    public AnalyticsEventHelper setLocation(double lat, double lon) {
        // Truncates each coordinate toward zero and pads it to two digits, so 45.7, 9.2 gives
        // "4509"; negative or three-digit values make a longer string.
        this.transactionId = String.format(Locale.US, "%02d%02d", (int) lat, (int) lon);
        return this;
    }

    public AnalyticsEventHelper setOutcome(boolean outcome) {
        this.outcome = outcome;
        return this;
    }

    public void send() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemId);
        bundle.putString(FirebaseAnalytics.Param.GROUP_ID, String.format("%s_%s", itemId, group));
        // The default "" leaves the transaction id out of the bundle, and so also any outcome
        // suffix.
        if (!StringUtils.isEmpty(transactionId)) {
            String transaction = transactionId;
            if (outcome != null) {
                transaction += outcome ? "_ok" : "_ko";
            }
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction);
        }
        KLog.d(logTag, "%s: %s", eventName, bundle);
        analytics.logEvent(eventName, bundle);
        analytics.setUserProperty("weather_provider", itemId);

    }

}
