/*
 * Draws an IconData picture into a square Compose canvas. The picture's box is scaled uniformly to
 * fit the canvas, and its top-left corner is shifted to the canvas origin.
 */
package iconview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.feature.icons.IconData

/**
 * Draws an icon's picture scaled from its box into a square of [size].
 */
@Composable
fun IconView(modifier: Modifier = Modifier, icon: IconData, size: Dp = 48.dp) {
    Canvas(modifier.size(size)) {
        val box = icon.box
        // The smaller ratio keeps the aspect ratio. For example, a 24x12 box in a 96 px canvas
        // scales by min(4, 8) = 4, filling the width and leaving the lower half empty.
        val scale = minOf(this.size.width / box.width(), this.size.height / box.height())
        drawIntoCanvas {
            val canvas = it.nativeCanvas
            canvas.save()
            canvas.scale(scale, scale)
            // Because this translate comes after the scale, it works in box units and moves the
            // box's corner to the origin. restore undoes both for later drawing.
            canvas.translate(-box.left, -box.top)
            canvas.drawPicture(icon.picture)
            canvas.restore()
        }
    }
}
