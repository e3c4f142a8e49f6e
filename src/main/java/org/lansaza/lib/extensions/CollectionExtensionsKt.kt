package org.lansaza.lib.extensions

import kotlin.math.abs

/**
 * Finds the closest element of a collection to a given [target] value.
 *
 * This function calculates the absolute difference between the [target] value and each
 * element in the collection. It then returns the element that has the smallest
 * absolute difference.
 *
 * @param target The integer value to find the closest element to.
 * @return The element in the collection that is closest to the [target] value.
 * @throws NoSuchElementException if the collection is empty.
 */
fun List<Int>.findClosest(target: Int): Int {
    // On a tie minBy keeps the first element: for [3, 7] and target 5 the result is 3.
    return minBy { a -> abs(target - a) }
}


/**
 * Executes the given function [block] for each element of this collection if the collection is not empty.
 *
 * This function is useful when you want to perform an action on every element of a collection
 * but only if the collection contains at least one element. If the collection is empty,
 * this function does nothing.
 *
 * @param block The function to be executed for each element.
 * @return null if the collection is empty, otherwise [Unit].
 */
inline fun <T> Collection<T>.forEachIfNotEmpty(block: (it: T) -> Unit) = if (isEmpty()) null else forEach(block)
