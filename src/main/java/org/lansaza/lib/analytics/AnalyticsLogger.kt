package org.lansaza.lib.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends one analytics event through the application's FirebaseAnalytics instance.
 */
object AnalyticsLogger {

    fun logEvent(context: Context, name: String, data: Bundle) {
        FirebaseAnalytics.getInstance(context.applicationContext).logEvent(name, data)
    }
}
