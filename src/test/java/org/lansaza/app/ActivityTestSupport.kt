package org.lansaza.app

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Test helpers shared by the screen tests. */

/** Turns the main looper, its clock 50 ms on each time, pausing [pauseMillis] between, until [done] or 20 s have passed. */
fun waitFor(pauseMillis: Long = 50, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
        // Debounces and delays run on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(pauseMillis)
    }
}
