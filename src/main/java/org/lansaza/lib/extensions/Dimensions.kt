package org.lansaza.lib.extensions

/**
 * The same conversion as [Int.dpToPx], called as a plain function.
 */
fun dpToPx(dp: Int): Float = dp.dpToPx()
