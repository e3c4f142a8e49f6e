/*
 * Computes the uniform scale that fits one rectangle inside another.
 */
package org.lansaza.lib.extensions

import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.min

fun Rect.computeFitScale(outer: Rect): Float {
    val inner = toRectF()
    return inner.computeScaleFactor(outer.toRectF())
}

fun RectF.computeScaleFactor(outer: RectF): Float {
    val fx = outer.width() / width()
    val fy = outer.height() / height()
    // The smaller axis ratio keeps both sides inside. For example, 200x100 into 400x300 gives
    // min(2, 3) = 2.
    return min(fx, fy)
}

fun Rect.toRectF() : RectF = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
