/*
 * Click handler for the check AppIconButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnIconCheckClick {
    fun onIconCheckClick() {

    }
}
