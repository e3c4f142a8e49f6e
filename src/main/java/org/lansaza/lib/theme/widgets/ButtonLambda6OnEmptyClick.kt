/*
 * Click handler for the first showcase AppButton. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ButtonLambda6OnEmptyClick {

    fun onEmptyClick() {

    }

}
