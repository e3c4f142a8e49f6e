/*
 * Fills the whole draw area with a linear gradient from startOffset to endOffset through the given
 * colours, in the order given. The reported intrinsic size is the constructor's size, and
 * positions beyond either end take the colour of that end under the default Clamp mode.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

internal class LinearGradientPainter(
    private val size: Size,
    private val colors: List<Color>,
    private val startOffset: Offset = Offset.Zero,
    private val endOffset: Offset = Offset(0f, size.height),
    private val tileMode: TileMode = TileMode.Clamp
) : Painter() {

    override val intrinsicSize: Size
        get() = size

    /**
     * drawRect with no size covers the whole draw area, and the offsets are positions within that
     * area.
     */
    override fun DrawScope.onDraw() {
        drawRect(
            brush = Brush.linearGradient(
                colors = colors,
                start = startOffset,
                end = endOffset,
                tileMode = tileMode
            )
        )
    }
}
