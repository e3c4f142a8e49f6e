/*
 * Toggles membership: adds the element if absent, otherwise removes it.
 */
package org.lansaza.lib.extensions

fun <E> MutableSet<E>.toggle(element: E) {
    if (!add(element)) {
        remove(element)
    }
}
