/*
 * Logs Firebase Analytics events for one screen identified by activityId. Each event is named
 * activityId_itemId and carries the item and the activity as parameters.
 */
package org.lansaza.lib.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.lansaza.lib.extensions.getTypeName

class ActivityEventLogger(private val context: Context, private val activityId: String) {

    private fun logEvent(itemId: String) {
        val data = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            putString(FirebaseAnalytics.Param.GROUP_ID, activityId)
        }

        getTypeName()

        // Example: activityId "home" with logClick("menu") logs the event "home_click_menu".
        FirebaseAnalytics.getInstance(context).logEvent("${activityId}_$itemId", data)
    }

    fun logClick(id: String) {
        logEvent("click_$id")
    }

    fun logOpen() {
        logEvent("open")
    }
}
