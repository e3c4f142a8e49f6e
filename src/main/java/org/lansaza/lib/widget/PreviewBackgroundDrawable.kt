package org.lansaza.lib.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * The loader's preview background: [backgroundColor] under a pattern of [lightColor] and
 * [darkColor] cells of [cellSize] px; [size] is one cell.
 */
class PreviewBackgroundDrawable : Drawable() {

    private val paint = Paint()

    var backgroundColor: Int = 0
    var lightColor: Int = 0
    var darkColor: Int = 0
    var cellSize: Int = 10

    val size: Int
        get() = cellSize

    override fun draw(canvas: Canvas) {
        val b = bounds
        paint.color = backgroundColor
        canvas.drawRect(b, paint)
        val cell = cellSize.coerceAtLeast(1)
        var row = 0
        var top = b.top
        while (top < b.bottom) {
            var left = b.left + if (row % 2 == 0) 0 else cell
            while (left < b.right) {
                paint.color = lightColor
                canvas.drawRect(left.toFloat(), top.toFloat(), (left + cell).toFloat(), (top + cell).toFloat(), paint)
                paint.color = darkColor
                canvas.drawRect((left + cell).toFloat(), top.toFloat(), (left + 2 * cell).toFloat(), (top + cell).toFloat(), paint)
                left += 2 * cell
            }
            top += cell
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
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
