/*
 * Draws a Penrose tiling painter onto a canvas that sorts each path by paint style, and checks
 * that fill and outline colours come from the two colour callbacks. Composing captures the
 * painter, and idling the main looper runs that composition.
 */
package org.lansaza.lib.theme.painter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PenroseTilingTest {

    @Test
    fun tilesAreFilledWithTheFirstColourAndOutlinedWithTheSecond() {
        var painter: Painter? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // Both colour callbacks ignore their arguments, so every tile should get the same pair
            // of colours.
            painter = penroseTiling(Size(100f, 100f), 2, 1f, { _, _ -> RED }, { _, _ -> BLUE })
        }
        shadowOf(Looper.getMainLooper()).idle()

        val fills = mutableListOf<Int>()
        val strokes = mutableListOf<Int>()
        val canvas = object : Canvas() {
            // Any style other than FILL, such as STROKE or FILL_AND_STROKE, is counted as a
            // stroke.
            override fun drawPath(path: Path, paint: Paint) {
                (if (paint.style == Paint.Style.FILL) fills else strokes).add(paint.color)
            }
        }
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, androidx.compose.ui.graphics.Canvas(canvas), Size(100f, 100f)) {
            with(painter!!) { draw(size) }
        }

        assertTrue(fills.isNotEmpty())
        // Equal counts mean each filled tile also gets an outline.
        assertEquals(fills.size, strokes.size)
        assertTrue(fills.all { it == RED })
        assertTrue(strokes.all { it == BLUE })
    }

    private companion object {
        /**
         * The hex literals exceed Int.MAX_VALUE and so are Longs; toInt keeps the low 32 bits,
         * which gives the ARGB ints that Paint.color returns, with opaque red as a negative Int.
         */
        const val RED = 0xFFFF0000.toInt()
        const val BLUE = 0xFF0000FF.toInt()
    }
}
