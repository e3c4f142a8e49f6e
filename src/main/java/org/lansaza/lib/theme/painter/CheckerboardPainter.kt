/*
 * Paints a checkerboard of alternating cells in two colours as a Compose Painter, with the cell
 * size in pixels fixed when the painter is created. Drawing saves the canvas, clips it to the
 * size, fills the cells row by row inside each column, and then restores the canvas.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.dpToPx

private class CheckerboardPainter(
    private val size: Size,
    private val cellSize: Int,
    private val firstColor: Color = Color.Black,
    private val secondColor: Color = Color.White
) : Painter() {

    /**
     * Layout measures the painter at the size given to the constructor, whatever area it is later
     * drawn into.
     */
    override val intrinsicSize: Size
        get() = size

    override fun DrawScope.onDraw() {
        // A zero width or height returns before save, so no restore is needed on that path.
        if (size.isEmpty()) return

        val canvas = drawContext.canvas
        // Paired with restore below, so the clip applies only to this painter's cells and not to
        // later drawing on the same canvas.
        canvas.save()

        canvas.clipRect(0f, 0f, size.width, size.height)

        val firstPaint = Paint().apply {
            isAntiAlias = true
            color = this@CheckerboardPainter.firstColor
        }
        val secondPaint = Paint().apply {
            isAntiAlias = true
            color = this@CheckerboardPainter.secondColor
        }

        // Width and height are cut to whole pixels, and step throws if cellSize is not positive.
        // With width 12 and cellSize 5, columns start at 0, 5 and 10; the last cell would reach 15
        // and the clip trims it to 12.
        for (x in 0 until size.width.toInt() step cellSize) {
            for (y in 0 until size.height.toInt() step cellSize) {
                // Cells whose column and row parity match use the first color
                val paint = if (((x / cellSize) % 2) == ((y / cellSize) % 2)) firstPaint else secondPaint
                canvas.drawRect(
                    left = x.toFloat(),
                    top = y.toFloat(),
                    right = (x + cellSize).toFloat(),
                    bottom = (y + cellSize).toFloat(),
                    paint = paint
                )
            }
        }

        canvas.restore()
    }

}

/**
 * A checkerboard of the given size; cells are 5 dp and take the theme's checker colors unless given.
 */
@Composable
fun checkerPattern(
    size: Size,
    cellSizePx: Int = dpToPx(5.dp).toInt(),
    colorA: Color = AppTheme.colors.checkerPrimary,
    colorB: Color = AppTheme.colors.checkerSecondary,
): Painter = CheckerboardPainter(size, cellSizePx, colorA, colorB)
