/*
 * Lenient float parsing and a random draw from an int range.
 */
package org.lansaza.lib.extensions

import java.util.Random

fun String.toFloatLenient() : Float {
    val regex = Regex("[^\\d.-]")
    // Keeps only digits, dots and minus signs, so "v1.5" becomes "1.5".
    val cleanVersionCode = regex.replace(this, "")
    return cleanVersionCode.toFloat()
}

fun IntRange.randomInRange(): Int {
    val random = Random()
    return start + random.nextInt(last + 1 - start)
}
