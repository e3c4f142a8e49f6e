package org.lansaza.lib.theme.painter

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
    tileFillColorFactory: (Int, Int) -> Int = { _, _ -> UnitHelper.defaultColor() },
    tileStrokeColorFactory: (Int, Int) -> Int = { _, _ -> UnitHelper.defaultColor() }
) : Painter() {

    // Tiles are built once, from the size truncated to whole pixels. Later changes in draw-scope
    // size do not rebuild them.
    private val tiles = PenroseTiles(
        size.width.toInt(), size.height.toInt(), scale, tileFillColorFactory, tileStrokeColorFactory, tileCount
    )

    override val intrinsicSize: Size
        get() = size

    override fun DrawScope.onDraw() {
        val canvas = drawContext.canvas
        // Renders through the platform canvas that backs the Compose canvas.
        tiles.draw(canvas.nativeCanvas)
    }
}
