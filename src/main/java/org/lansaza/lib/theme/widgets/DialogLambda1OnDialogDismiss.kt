/*
 * Dismiss handler for the sample AppDialog. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object DialogLambda1OnDialogDismiss {
    fun onDialogDismiss() {

    }
}
