/*
 * Runs block while analytics is passed to a_2.e, all under the monitor of a_2.c().
 */
package app.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.a_2

fun runWithAnalytics(
    analytics: FirebaseAnalytics,
    block: () -> Unit,
) {
    synchronized(a_2.c()) {
        val previous = a_2.a()
        a_2.e(analytics)
        try {
            block()
        } finally {
            // Puts back the saved a_2.a() value even when block throws.
            a_2.e(previous)
        }
    }
}
