/*
 * Shows ready-made confirmation alerts built from the app's alert dialog builder. One is a generic
 * OK/Cancel prompt whose title, message and cancel button are optional. The other asks the user to
 * grant a permission under a fixed message.
 */
package org.lansaza.lib.dialogs

import android.content.Context
import androidx.annotation.StringRes
import resources.R as AppResources
import org.lansaza.lib.extensions.createAlertDialogBuilder

object ConfirmDialogs {

    fun showOkCancel(
        context: Context,
        @StringRes messageRes: Int? = null,
        @StringRes titleRes: Int? = null,
        showCancel: Boolean = true,
        onOk: (() -> Unit)? = null
    ) {
        context.createAlertDialogBuilder()
            .apply {
                // Title and message are set only when a resource id is given, so either can be
                // left out.
                titleRes?.let { setTitle(it) }
                messageRes?.let { setMessage(it) }
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onOk?.invoke()
            }
            .apply {
                // The cancel button only closes the dialog; with showCancel false, OK is the only
                // button.
                if (showCancel) {
                    setNegativeButton(android.R.string.cancel) { di, _ ->
                        di.dismiss()
                    }
                }
            }
            .show()
    }

    fun showPermissionRequest(
        context: Context,
        @StringRes titleRes: Int,
        onGrant: () -> Unit
    ) {
        // The dialog can be cancelled from outside, and cancelling or pressing Cancel never calls
        // onGrant.
        context.createAlertDialogBuilder()
            .setMessage(AppResources.string.permission_required)
            .setCancelable(true)
            .setTitle(titleRes)
            .setPositiveButton(AppResources.string.permission_grant) { _, _ ->
                onGrant()
            }
            .setNegativeButton(android.R.string.cancel) { di, _ ->
                di.dismiss()
            }
            .show()
    }


}
