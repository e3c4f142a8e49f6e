package org.lansaza.lib.floweditor.ui

object NullActionCallback : (Any?) -> Nothing? {
    // Returns null for every item
    override fun invoke(item: Any?): Nothing? = null
}
