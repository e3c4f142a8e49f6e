package org.lansaza.lib.floweditor.ui

/**
 * Any argument, null included, gives null, so a mapper built with it yields null at every index.
 */
object NullFlowCallback : (Any?) -> Nothing? {
    // Returns null for every item
    override fun invoke(item: Any?): Nothing? = null
}
