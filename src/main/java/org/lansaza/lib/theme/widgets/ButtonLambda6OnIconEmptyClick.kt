/*
 * Click handler for the save AppIconButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnIconEmptyClick {
    fun onIconEmptyClick() {

    }
}
