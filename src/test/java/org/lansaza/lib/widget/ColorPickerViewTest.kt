/*
 * Robolectric tests check that setting color on a ColorPickerView reads back the same int and
 * reports it once to onColorChangedListener. One test does this for a color whose alpha is 0x80.
 */
package org.lansaza.lib.widget

import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs on a plain Application, so the app's own Application class is not created before the view
 * is built.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ColorPickerViewTest {

    @Test
    fun pickedColorGoesThroughHsvAndReachesTheListener() {
        val view = ColorPickerView(ApplicationProvider.getApplicationContext())
        val heard = mutableListOf<Int>()
        view.onColorChangedListener = { heard += it }

        view.color = Color.RED
        assertEquals(Color.RED, view.color)
        // One assignment gives exactly one notification.
        assertEquals(listOf(Color.RED), heard)
    }

    @Test
    fun aSemiTransparentColorKeepsItsAlpha() {
        val view = ColorPickerView(ApplicationProvider.getApplicationContext())

        view.color = Color.argb(0x80, 0xFF, 0, 0)
        assertEquals(Color.argb(0x80, 0xFF, 0, 0), view.color)
    }
}
