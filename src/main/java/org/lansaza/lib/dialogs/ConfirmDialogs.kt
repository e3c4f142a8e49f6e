package org.lansaza.lib.dialogs

import android.content.Context
import androidx.annotation.StringRes
import resources.AppResources
import org.lansaza.lib.extensions.createAlertDialogBuilder

object ConfirmDialogs {

    /**
     * Both resource ids are optional, and onOk may be null, in which case OK runs no action.
     */
    fun showOkCancel(
        context: Context,
        @StringRes messageRes: Int? = null,
        @StringRes titleRes: Int? = null,
        showCancel: Boolean = true,
        onOk: (() -> Unit)? = null
    ) {
        context.createAlertDialogBuilder()
            .apply {
                // A null resource id skips that call, so the dialog can be built without a title
                // or message.
                titleRes?.let { m(it) }
                messageRes?.let { J(it) }
            }
            .B(android.R.string.ok) { _, _ ->
                onOk?.invoke()
            }
            .apply {
                // Cancel is only added when showCancel is true; its handler only dismisses the
                // dialog.
                if (showCancel) {
                    r(android.R.string.cancel) { di, _ ->
                        di.dismiss()
                    }
                }
            }
            .O()
    }

    fun showPermissionRequest(
        context: Context,
        @StringRes iconRes: Int,
        onGrant: () -> Unit
    ) {
        context.createAlertDialogBuilder()
            .J(AppResources.string.permission_required)
            .d(true)
            .m(iconRes)
            .B(AppResources.string.permission_grant) { _, _ ->
                onGrant()
            }
            .r(android.R.string.cancel) { di, _ ->
                di.dismiss()
            }
            .O()
    }


}
