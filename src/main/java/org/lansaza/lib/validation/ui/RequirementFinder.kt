/*
 * Maps an index to the result of transform applied to the matching entry of items.
 */
package org.lansaza.lib.validation.ui

class RequirementFinder(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
