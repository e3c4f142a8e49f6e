/*
 * Checks LocationMode against the requests it builds. The LOW_POWER request carries that mode's
 * accuracy and both intervals. Across all values, in declaration order, each mode's priority has
 * the mode's own name, and its fastest interval lies between 1 and its interval.
 */
package org.lansaza.lib.options

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lansaza.lib.locationprovider.LocationProviderAccuracy

/**
 * Location updates are requested with the mode's request, and fixes are throttled by the mode's
 * fastest interval (CoreService).
 */
class LocationModeTest {

    @Test
    fun requestCarriesTheModesAccuracyAndIntervals() {
        val request = LocationMode.LOW_POWER.toLocationProviderRequest()
        assertEquals(LocationProviderAccuracy.LOW_POWER, request.priority)
        assertEquals(LocationMode.LOW_POWER.interval, request.interval)
        assertEquals(LocationMode.LOW_POWER.fastestInterval, request.fastestInterval)
    }

    @Test
    fun moreAccurateModesUpdateMoreOftenAndNeverFasterThanTheirFloor() {
        val modes = LocationMode.values()
        for (i in modes.indices) {
            val mode = modes[i]
            assertEquals(mode.name, mode.toLocationProviderRequest().priority.name)
            // The range starts at 1, so a zero fastest interval fails, as does one longer than the
            // interval.
            assertTrue(mode.name, mode.fastestInterval in 1..mode.interval)
            // Relies on declaration order: each later constant must have a strictly shorter
            // interval than the one before it.
            if (i > 0) assertTrue(mode.name, mode.interval < modes[i - 1].interval)
        }
    }
}
