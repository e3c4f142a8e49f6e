/*
 * Click handler for the edit AppIconButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnIconEditClick {
    fun onIconEditClick() {

    }
}
