/*
 * Records battery readings through BatterySampleReader into the stats content provider and reads
 * the history back. setUp registers StatsContentProvider under its authority before each test, so
 * the reader's calls reach it in this process. The test checks four things: an empty history gives
 * null, only a reading that differs from the last one is stored, and both the previous state and
 * the sample before the latest time point at the earlier charging reading.
 */
package org.lansaza.lib.provider

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatsContentProviderTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(StatsContentProvider::class.java, "org.lansaza.wallpaper.stats")
    }

    /**
     * No scale extra is set, unlike in BatterySampleTest; only status and level are read back
     * here.
     */
    private fun batteryChanged(status: Int, level: Int) =
        Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, status)
            .putExtra(BatteryManager.EXTRA_LEVEL, level)

    @Test
    fun batteryHistoryKeepsChangesAndTheStateBefore() {
        assertNull(BatterySampleReader.getSampleAtTime(context, null))

        assertTrue(BatterySampleReader.recordIfChanged(context, batteryChanged(BatteryManager.BATTERY_STATUS_CHARGING, 80)))
        // The pauses keep the samples' times apart, so getSampleBefore(last.time) has a strictly
        // earlier row to return.
        Thread.sleep(5)
        assertTrue(BatterySampleReader.recordIfChanged(context, batteryChanged(BatteryManager.BATTERY_STATUS_DISCHARGING, 79)))
        Thread.sleep(5)
        // The same reading again is not a change.
        assertFalse(BatterySampleReader.recordIfChanged(context, batteryChanged(BatteryManager.BATTERY_STATUS_DISCHARGING, 79)))

        val last = BatterySampleReader.getSampleAtTime(context, null)!!
        assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING, last.status)
        assertEquals(79, last.level)
        val previous = BatterySampleReader.getPreviousState(context)!!
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, previous.status)
        assertEquals(previous.time, BatterySampleReader.getSampleBefore(context, last.time)!!.time)
    }
}
