/*
 * Click handler for the delete AppIconButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnIconDeleteClick {
    fun onIconDeleteClick() {

    }
}
