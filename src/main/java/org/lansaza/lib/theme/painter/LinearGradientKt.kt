package org.lansaza.lib.theme.painter

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun linearGradient(
    size: Size,
    colors: List<Color>,
    startOffset: Offset = Offset.Zero,
    // The bottom of the draw area (Compose's infinite offset): size is unspecified until the
    // caller's first layout, and its height cannot be read then.
    endOffset: Offset = Offset(0f, Float.POSITIVE_INFINITY)
): Painter {
    return LinearGradientPainter(
        size = size,
        colors = colors,
        startOffset = startOffset,
        endOffset = endOffset
    )
}
