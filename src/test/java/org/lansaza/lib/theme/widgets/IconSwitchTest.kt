/*
 * Composes an IconSwitch in a Robolectric activity and taps it with raw touch events, checking
 * what its callback reports. The switch is given a fixed checked value, so its reports show what
 * it asks for rather than a state it keeps. A disabled switch reports nothing.
 */
package org.lansaza.lib.theme.widgets

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.theme.AppTheme
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IconSwitchTest {

    @Test
    fun aTapReportsTheOtherStateAndLeavesTheSwitchToItsCaller() {
        val reported = mutableListOf<Boolean>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AppTheme { IconSwitch(checked = true, onCheckedChange = { reported += it }) } }
        shadowOf(Looper.getMainLooper()).idle()

        // The compose view is the first child of the content frame; events are dispatched straight
        // to it.
        val view: View = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // 10 dp in pixels, used as both x and y, so each touch lands near the switch's top-left
        // corner.
        val x = 10 * activity.resources.displayMetrics.density
        fun touch(action: Int) {
            val now = SystemClock.uptimeMillis()
            // The down time and the event time are both now, with metaState 0; idling after each
            // event lets composition handle the gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, x, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Two taps, each a down followed by an up.
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)

        // The caller never passed the new value back, so both taps report the same flip.
        assertEquals(listOf(false, false), reported)
    }

    @Test
    fun aTapOnADisabledSwitchReportsNothing() {
        val reported = mutableListOf<Boolean>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AppTheme { IconSwitch(checked = true, onCheckedChange = { reported += it }, enabled = false) }
        }
        shadowOf(Looper.getMainLooper()).idle()

        val view: View = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val x = 10 * activity.resources.displayMetrics.density
        // The same down and up as one tap, on a switch built with enabled = false.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, x, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(emptyList<Boolean>(), reported)
    }
}
