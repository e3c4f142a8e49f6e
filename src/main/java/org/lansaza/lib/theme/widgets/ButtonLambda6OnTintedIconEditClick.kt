/*
 * Click handler for the edit AppTintedIconButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnTintedIconEditClick {
    fun onTintedIconEditClick() {

    }
}
