/*
 * Click handler for the fourth showcase AppButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnEmptyClickFour {
    fun onEmptyClickFour() {

    }
}
