/*
 * Receives the text from BoxLambda1's field and does nothing with it.
 */
package org.lansaza.lib.theme.widgets

internal object BoxLambda1Accept {

    fun acceptText(it: String) {

    }

}
