/*
 * Click handler for the fifth showcase AppButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnEmptyClickFive {
    fun onEmptyClickFive() {

    }
}
