package org.lansaza.lib.extensions

/**
 * Appends [text] only when [condition] holds; returns this builder either way, so calls chain.
 */
fun StringBuilder.appendIf(condition: Boolean, text: CharSequence): StringBuilder {
    if (condition) {
        append(text)
    }
    return this
}
