/*
 * Checks which palette the app theme picks for a theme and variant, the light formula background,
 * and the checker painter. Each case composes content in a Robolectric activity, idles the main
 * looper so composition runs, and captures a value from inside it. The painter is then drawn
 * outside composition onto a canvas that records each rectangle.
 */
package org.lansaza.lib.theme

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.variants.AppVariant
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.painter.checkerPattern
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KustomThemeTest {

    /**
     * Captures AppTheme.colors as seen inside KustomTheme; the !! fails if composition never ran
     * the content.
     */
    private fun colorsFor(theme: Theme?, variant: AppVariant?): AppColors {
        var colors: AppColors? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { KustomTheme(theme, variant) { colors = AppTheme.colors } }
        shadowOf(Looper.getMainLooper()).idle()
        return colors!!
    }

    @Test
    fun paletteFollowsThemeAndVariant() {
        assertEquals(appColorsFor(AppColorPalette.LIGHT_ORANGE), colorsFor(Theme.LIGHT, AppVariant.kwgtVariant))
        assertEquals(appColorsFor(AppColorPalette.DARK_RED), colorsFor(Theme.DARK_NEW, AppVariant.klckVariant))
        // Any theme but the two light ones is dark; no variant gives blue.
        assertEquals(appColorsFor(AppColorPalette.DARK_BLUE), colorsFor(Theme.SYSTEM, null))
        // A null theme counts as dark too.
        assertEquals(appColorsFor(AppColorPalette.DARK_BLUE), colorsFor(null, null))
    }

    @Test
    fun aLightThemeHighlightsFormulasOnALightBackground() {
        // A luminance above 0.5 marks the formula background as light.
        assertTrue(colorsFor(Theme.LIGHT, null).formula.background.luminance() > 0.5f)
    }

    @Test
    fun checkerPatternAlternatesCells() {
        var painter: Painter? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // A 20 by 20 area with 10-unit cells gives a 2 by 2 grid.
        activity.setContent { painter = checkerPattern(Size(20f, 20f), 10, Color.Red, Color.Blue) }
        shadowOf(Looper.getMainLooper()).idle()

        val cells = mutableMapOf<Pair<Int, Int>, Int>()
        // Records each rectangle's colour by its top-left corner, so a later draw at the same
        // corner replaces an earlier one.
        val canvas = object : Canvas() {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                cells[left.toInt() to top.toInt()] = paint.color
            }
        }
        // A density of 1 makes units equal pixels, so cell corners land at 0 and 10.
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, androidx.compose.ui.graphics.Canvas(canvas), Size(20f, 20f)) {
            with(painter!!) { draw(size) }
        }

        // Red starts at the origin and colours alternate along rows and columns, so the diagonal
        // cells match.
        assertEquals(Color.Red.toArgb(), cells[0 to 0])
        assertEquals(Color.Blue.toArgb(), cells[10 to 0])
        assertEquals(Color.Blue.toArgb(), cells[0 to 10])
        assertEquals(Color.Red.toArgb(), cells[10 to 10])
    }
}
