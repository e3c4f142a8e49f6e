/*
 * Makes a bitmap painter of the given size in which each pixel takes four random channels,
 * including alpha, so pixels range from fully transparent to opaque. Each call draws fresh random
 * values.
 */
package org.lansaza.lib.theme.painter

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import kotlin.random.Random

@Composable
fun randomPainter(size: Size): Painter {
    // There is one Int for each pixel, in rows, matching the width used as the row length by
    // createBitmap. A size of 3 by 2 gives 6 pixels.
    val pixels = IntArray(
        size.width.toInt() * size.height.toInt()
    ) {
        // The upper bound is exclusive, so each channel falls in 0..255.
        val a = Random.nextInt(0x00, 0x100)
        val r = Random.nextInt(0x00, 0x100)
        val g = Random.nextInt(0x00, 0x100)
        val b = Random.nextInt(0x00, 0x100)
        (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    val bitmap = Bitmap.createBitmap(pixels, size.width.toInt(), size.height.toInt(), Bitmap.Config.ARGB_8888)

    return BitmapPainter(bitmap.asImageBitmap())
}
