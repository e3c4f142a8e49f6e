/*
 * Checks that a non-null, unrecycled bitmap has exactly the given width and height.
 */
package org.lansaza.lib.extensions

import android.graphics.Bitmap

fun Bitmap?.isSameSize(width: Int, height: Int) = this?.let {
    it.isRecycled.not() && it.width == width && it.height == height
} ?: false
