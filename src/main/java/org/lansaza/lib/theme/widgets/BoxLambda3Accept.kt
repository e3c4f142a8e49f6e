/*
 * Receives the text from BoxLambda3's field and does nothing with it.
 */
package org.lansaza.lib.theme.widgets

internal object BoxLambda3Accept {
    fun acceptSampleText(it: String) {

    }
}
