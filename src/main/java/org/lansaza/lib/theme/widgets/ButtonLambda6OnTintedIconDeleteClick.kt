/*
 * Click handler for the delete AppTintedIconButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnTintedIconDeleteClick {
    fun onTintedIconDeleteClick() {

    }
}
