/*
 * Builds battery-changed intents by hand and checks how BatterySample reads them. A FULL status
 * counts as charging even though nothing is plugged in. The percent is the level over the scale
 * passed to getPercent, so 50 of 50 gives 100 and 25 of 50 gives 50.
 */
package org.lansaza.lib.provider

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BatterySampleTest {

    /**
     * Only status, level and scale are set; no other battery extra is present.
     */
    private fun batteryChanged(status: Int, level: Int, scale: Int) =
        Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, status)
            .putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, scale)

    @Test
    fun fullBatteryCountsAsChargingAndPercentFollowsTheScale() {
        val full = BatterySample(batteryChanged(BatteryManager.BATTERY_STATUS_FULL, 50, 50))
        assertTrue(full.isCharging)
        assertEquals(100, full.getPercent(full.scale))

        val draining = BatterySample(batteryChanged(BatteryManager.BATTERY_STATUS_DISCHARGING, 25, 50))
        assertFalse(draining.isCharging)
        assertEquals(50, draining.getPercent(draining.scale))
    }
}
