/*
 * Returns transform applied to the entry of items at the given index.
 */
package org.lansaza.lib.validation.ui

class RequirementLookup(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
