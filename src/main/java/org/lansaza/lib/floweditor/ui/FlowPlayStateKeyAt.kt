package org.lansaza.lib.floweditor.ui

// Maps an item index to the key of the item at that index.
private class FlowPlayStateKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if index is outside items.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
