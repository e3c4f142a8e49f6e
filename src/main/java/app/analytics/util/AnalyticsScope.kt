package app.analytics.util

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.a_2

// Swaps in the given analytics instance while block runs, then restores the previous one.
inline fun runWithAnalytics(
    analytics: FirebaseAnalytics,
    block: () -> Unit
) {
    // Locking on a_2.c() keeps concurrent callers from interleaving their swaps and restores.
    synchronized(a_2.c()) {
        val previous = a_2.a()
        a_2.e(analytics)
        try {
            block()
        } finally {
            a_2.e(previous)
        }
    }
}
