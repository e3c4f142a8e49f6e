/*
 * Click handler for the save AppTintedIconButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnTintedIconEmptyClick {
    fun onTintedIconEmptyClick() {

    }
}
