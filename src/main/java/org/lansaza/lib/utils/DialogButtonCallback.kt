/*
 * Wraps an optional lambda as a MaterialDialog button callback that runs it whichever button
 * action is pressed.
 */
package org.lansaza.lib.utils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Callback handling dialog button presses
 */
internal class DialogButtonCallback(
    private val callback: (() -> Unit)?
) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
        // A null callback makes every press a no-op.
        callback?.invoke()
    }

}
