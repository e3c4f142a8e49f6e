/*
 * Click handler for the third showcase AppButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnEmptyClickThree {
    fun onEmptyClickThree() {

    }
}
