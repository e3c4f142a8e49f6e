/*
 * Returns transform applied to items[index]; invoke delegates to getItem, and an out-of-range
 * index throws.
 */
package org.lansaza.lib.floweditor.ui

class ActionListItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    fun getItem(index: Int): Any? = transform(items[index])

    override fun invoke(index: Int): Any? = getItem(index)
}
