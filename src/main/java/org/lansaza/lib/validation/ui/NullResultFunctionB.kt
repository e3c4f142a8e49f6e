package org.lansaza.lib.validation.ui

// Default content type: every item gets the same null type
object NullResultFunctionB : (Any?) -> Nothing? {
    /**
     * The argument is ignored: null and non-null items both give null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
