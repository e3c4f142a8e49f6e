/*
 * Sends Firebase Analytics events named groupId_eventId. Their group, item and item-name
 * parameters are filled once, at construction.
 */
package org.lansaza.lib.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class GroupEventLogger
@SuppressLint("MissingPermission")
constructor(
    context: Context,
    private val groupId: String,
    private val eventId: String
) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private val params = Bundle()

    init {
        params.putString(FirebaseAnalytics.Param.GROUP_ID, groupId)
        params.putString(FirebaseAnalytics.Param.ITEM_ID, eventId)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventId)
    }

    // The optional lambda edits the shared params Bundle in place, so any values it adds stay in
    // every later logEvent call on this instance.
    fun logEvent(function: (Bundle.() -> Unit)?) {
        function?.invoke(params)

        firebaseAnalytics.logEvent("${groupId}_$eventId", params)
    }

    companion object {
        const val API_REQUEST_EVENT: String = "api_request"
        const val UPDATE_WEATHER_EVENT: String = "update_weather"
        const val UPDATE_AIR_EVENT: String = "update_air"
    }
}
