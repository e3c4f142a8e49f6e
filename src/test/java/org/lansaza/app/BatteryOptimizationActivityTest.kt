package org.lansaza.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The battery screen (DIALOG_BATTERY_OPTIMIZATION) asks for the exemption and goes once it is granted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BatteryOptimizationActivityTest {

    @Test
    fun asksForTheExemptionAndClosesOnceExempt() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent("org.lansaza.DIALOG_BATTERY_OPTIMIZATION").setPackage(context.packageName)
        assertEquals(BatteryOptimizationActivity::class.java.name,
            context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val power = shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        power.setIgnoringBatteryOptimizations(context.packageName, false)

        val controller = Robolectric.buildActivity(BatteryOptimizationActivity::class.java, intent).setup()
        val activity = controller.get()
        assertFalse(activity.isFinishing)
        activity.findViewById<android.view.View>(R.id.battery_optimization_open_settings)!!.performClick()
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals(Uri.parse("package:${context.packageName}"), request.data)

        // Back from the system dialog with the exemption granted: the screen has nothing left to ask.
        power.setIgnoringBatteryOptimizations(context.packageName, true)
        controller.pause().resume()
        assertTrue(activity.isFinishing)
    }
}
