package org.lansaza.lib.extensions

/**
 * Returns null for an empty collection and Unit otherwise, so callers can chain with ?:.
 */
fun <T> Collection<T>.forEachOrNull(block: (T) -> Unit) = if (isEmpty()) null else forEach(block)

/**
 * The element closest to [value]; on a tie the earlier one. For example, 430 in [0, 400, 500]
 * gives 400. Throws on an empty list.
 */
fun List<Int>.nearestValue(value: Int): Int = minByOrNull { kotlin.math.abs(it - value) }
    ?: throw NoSuchElementException("Empty list")
