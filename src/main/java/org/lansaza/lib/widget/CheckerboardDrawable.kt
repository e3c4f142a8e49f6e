/*
 * Fills the bounds with the background color, then walks rows and columns of square cells from the
 * top-left, choosing the color by (row + col) parity and cutting the last row and column at the
 * bounds. The alpha given to setAlpha scales each color's own alpha, and the color filter applies
 * to every rectangle drawn.
 */
package org.lansaza.lib.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import org.lansaza.lib.extensions.dpToPx

/**
 * [lightColor] and [darkColor] squares of [cellSize] px over [backgroundColor], filling the bounds:
 * drawn behind translucent colors (ColorBoxView, ColorSuggestionView) and as the loader's preview
 * background; the top-left cell is light. [size] is one cell.
 */
class CheckerboardDrawable : Drawable() {

    private val paint = Paint()
    /**
     * Kept apart from the paint because each change of paint.color overwrites the paint's alpha.
     */
    private var paintAlpha: Int = 255

    var backgroundColor: Int = 0
    var lightColor: Int = 0xFFFFFFFF.toInt()
    var darkColor: Int = 0xFFCCCCCC.toInt()
    var cellSize: Int = 8.dpToPx().toInt().coerceAtLeast(1)

    val size: Int
        get() = cellSize

    override fun draw(canvas: Canvas) {
        val b = bounds
        // Clamped again because cellSize can be set to 0 or less later, and the loops would then
        // never advance.
        val cellSize = this.cellSize.coerceAtLeast(1).toFloat()
        paint.color = backgroundColor
        // Scales the color's own alpha: a 0xCC color with alpha 128 draws at 204 * 128 / 255 =
        // 102.
        paint.alpha = paint.alpha * paintAlpha / 255
        canvas.drawRect(b, paint)
        var row = 0
        var top = b.top.toFloat()
        while (top < b.bottom) {
            var col = 0
            var left = b.left.toFloat()
            while (left < b.right) {
                paint.color = if ((row + col) % 2 == 0) lightColor else darkColor
                paint.alpha = paint.alpha * paintAlpha / 255
                // Cells reaching past the bounds are cut: 8 px cells across 20 px give a last
                // column 4 px wide.
                canvas.drawRect(left, top, minOf(left + cellSize, b.right.toFloat()), minOf(top + cellSize, b.bottom.toFloat()), paint)
                left += cellSize
                col++
            }
            top += cellSize
            row++
        }
    }

    override fun setAlpha(alpha: Int) {
        paintAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Reported translucent whatever the colors are.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
