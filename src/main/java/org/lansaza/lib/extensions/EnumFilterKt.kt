/*
 * Filters enum constants by reflection, dropping every constant whose field carries
 * RuntimeRetainedMarker unless includeMarked is true.
 */
package org.lansaza.lib.extensions

import app.marker.RuntimeRetainedMarker

inline fun <reified T : Enum<T>> Iterable<T>.filterEnumConstants(includeMarked: Boolean): List<T> {
    val cls = T::class.java
    return this.toMutableList().filter { enumEntry ->
        val field = cls.getField(enumEntry.name)
        var hasMarker = false
        field.getAnnotation(RuntimeRetainedMarker::class.java)?.also {
            hasMarker = true
        }
        includeMarked || !hasMarker
    }.toList()
}
