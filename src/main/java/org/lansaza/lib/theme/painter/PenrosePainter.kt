/*
 * Draws a Penrose tiling through PenroseTiles as a Compose Painter. The tiles are built once, when
 * the painter is constructed, from the size cut to whole pixels, and later draws only hand the
 * platform canvas to that object. Each call to penroseTiling makes a new painter, so the tiles are
 * built again every time.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import org.lansaza.lib.utils.PenroseTiles
import org.lansaza.lib.utils.UnitHelper

private class PenrosePainter(
    private val size: Size,
    tileCount: Int = 5,
    scale: Float = 1f,
    tileFillColorFactory: (Int, Int) -> Int = { _, _ -> UnitHelper.randomColor() },
    tileStrokeColorFactory: (Int, Int) -> Int = { _, _ -> UnitHelper.randomColor() }
) : Painter() {

    // The order of arguments here differs from this constructor's: scale comes before the colour
    // functions, and tileCount comes last.
    private val tiles = PenroseTiles(
        size.width.toInt(), size.height.toInt(), scale, tileFillColorFactory, tileStrokeColorFactory, tileCount
    )

    override val intrinsicSize: Size
        get() = size

    override fun DrawScope.onDraw() {
        val canvas = drawContext.canvas
        // Draws on the underlying android.graphics canvas, not through Compose draw calls.
        tiles.draw(canvas.nativeCanvas)
    }
}

/**
 * A Penrose tiling of the given size; without colour functions each half tile gets a random colour.
 */
@Composable
fun penroseTiling(
    size: Size,
    windowDepth: Int = 5,
    gridSize: Float = 1f,
    getFirstHalfArgbColor: (Int, Int) -> Int = remember { { _: Int, _: Int -> UnitHelper.randomColor() } },
    getSecondHalfArgbColor: (Int, Int) -> Int = remember { { _: Int, _: Int -> UnitHelper.randomColor() } },
): Painter = PenrosePainter(size, windowDepth, gridSize, getFirstHalfArgbColor, getSecondHalfArgbColor)
