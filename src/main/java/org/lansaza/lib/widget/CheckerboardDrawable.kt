package org.lansaza.lib.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import org.lansaza.lib.extensions.dpToPx

/**
 * White and light grey squares of [cellSize] px filling the bounds, drawn behind translucent
 * colors (ColorBoxView, ColorSuggestionView); the top-left cell is white.
 */
class CheckerboardDrawable(private val cellSize: Float = 8.dpToPx()) : Drawable() {

    private val paint = Paint()

    override fun draw(canvas: Canvas) {
        val b = bounds
        var row = 0
        var top = b.top.toFloat()
        while (top < b.bottom) {
            var col = 0
            var left = b.left.toFloat()
            while (left < b.right) {
                paint.color = if ((row + col) % 2 == 0) 0xFFFFFFFF.toInt() else 0xFFCCCCCC.toInt()
                canvas.drawRect(left, top, minOf(left + cellSize, b.right.toFloat()), minOf(top + cellSize, b.bottom.toFloat()), paint)
                left += cellSize
                col++
            }
            top += cellSize
            row++
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
