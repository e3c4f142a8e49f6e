/*
 * Looks up the entry of items at the given index and returns transform's result for it.
 */
package org.lansaza.lib.validation.ui

class RequirementIndexer(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return transform(items[index])
    }
}
