/*
 * Parses numbers out of text and picks random integers within an inclusive range.
 */
package org.lansaza.lib.extensions

import kotlin.ranges.IntRange
import java.util.Random

fun String.parseFloatFromText(): Float {
    return this.replace("[^\\d.-]".toRegex(), "").toFloat()
}

fun IntRange.randomInRange(): Int {
    return Random().nextInt(this.last + 1 - this.first) + this.first
}
