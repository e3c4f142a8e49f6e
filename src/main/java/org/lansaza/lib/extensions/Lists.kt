package org.lansaza.lib.extensions

/**
 * Returns null for an empty collection and Unit otherwise, so callers can chain with ?:.
 */
fun <T> Collection<T>.forEachOrNull(block: (T) -> Unit) = if (isEmpty()) null else forEach(block)
