/*
 * Click handler for the check AppTintedIconButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnTintedIconCheckClick {
    fun onTintedIconCheckClick() {

    }
}
