/*
 * Click handler for the second showcase AppButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnEmptyClickTwo {
    fun onEmptyClickTwo() {

    }
}
