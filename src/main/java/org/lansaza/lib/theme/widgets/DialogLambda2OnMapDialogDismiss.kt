/*
 * Dismiss handler for the sample MapDialog. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object DialogLambda2OnMapDialogDismiss {
    fun onMapDialogDismiss() {

    }
}
