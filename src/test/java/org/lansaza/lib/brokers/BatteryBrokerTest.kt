package org.lansaza.lib.brokers

import android.content.Intent
import android.os.BatteryManager
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.provider.BatterySampleReader
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Battery changes the broker sees are kept by the `<pkg>.stats` provider and read back by bi() at a past time. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [NoLiveWallpaper::class])
class BatteryBrokerTest {

    private val app = RuntimeEnvironment.getApplication().also { BrokerManager.clearInstance() }
    private val ctx = BrokerTestContext(app)

    @After
    fun tearDown() = BrokerManager.clearInstance()

    private fun eval(text: String) = ExpressionTemplate(ctx).setText(text).evaluate()

    /** Sends the change as the system does and waits until the broker's worker stored it through the provider. */
    private fun batteryChanged(status: Int, level: Int) {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val deadline = System.currentTimeMillis() + 5000
        while (BatterySampleReader.getSampleAtTime(app, null)?.level != level && System.currentTimeMillis() < deadline) {
            shadowOf(app.mainLooper).idle(); Thread.sleep(10)
        }
    }

    @Test
    fun pastBatteryStateIsReadFromTheHistory() {
        BrokerManager.getInstance(app).getBroker(BrokerType.BATTERY)
        batteryChanged(BatteryManager.BATTERY_STATUS_CHARGING, 80)
        // The formula's dates count whole seconds: the next whole second is still in the charging state.
        val whileCharging = (BatterySampleReader.getSampleAtTime(app, null)!!.time / 1000 + 1) * 1000
        Thread.sleep((whileCharging + 50 - System.currentTimeMillis()).coerceAtLeast(0))
        batteryChanged(BatteryManager.BATTERY_STATUS_DISCHARGING, 79)

        ctx.setDateTime(DateTime(whileCharging + 1000))
        assertEquals("0 1", eval("\$bi(charging)$ \$bi(charging, r1s)$"))
        assertEquals("79 80", eval("\$bi(level)$ \$bi(level, r1s)$"))
    }
}
