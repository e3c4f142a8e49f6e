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
    endOffset: Offset = Offset(0f, size.height)
): Painter {
    return LinearGradientPainter(
        size = size,
        colors = colors,
        startOffset = startOffset,
        endOffset = endOffset
    )
}
