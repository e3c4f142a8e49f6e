/*
 * Routes permission requests either to the system prompt or to a fallback dialog, and shows simple
 * one-button warning dialogs. Both requestPermission overloads request the permission directly
 * when shouldShowRationale is true; otherwise showPermissionDialog offers to open the app settings
 * or to cancel.
 */
package org.lansaza.lib.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.lansaza.lib.R as AppResources
import org.lansaza.lib.permission.AppPermission

object PermissionUtils {
    @JvmStatic
    @JvmOverloads
    fun requestPermission(activity: Activity, appPermission: AppPermission, requestCode: Int? = null, callback: (() -> Unit)? = null) {
        if (appPermission.shouldShowRationale(activity)) {
            appPermission.requestPermission(activity, requestCode ?: appPermission.requestCode)
        } else {
            // Reached when no rationale is due, which this dialog handles by sending the user to
            // the app settings rather than prompting again.
            showPermissionDialog(activity, appPermission, callback)
        }
    }

    /**
     * The positive handler opens the app settings, and the negative one runs the callback,
     * if there is one.
     */
    private fun showPermissionDialog(activity: Context, appPermission: AppPermission, callback: (() -> Unit)?) {
        MaterialDialog.Builder(activity)
                .title(AppResources.string.permission_required)
                .content(appPermission.getRequestMessage(activity))
                .negativeText(android.R.string.cancel)
                .positiveText(AppResources.string.permission_manage)
                .onPositive { dialog, which ->
                    openPermissionSettings(activity, dialog, which)
                }
                .onNegative { dialog, which ->
                    invokeCallback(callback, dialog, which)
                }
                .show()
    }

    private fun openPermissionSettings(activity: Context, dialog: MaterialDialog, which: DialogAction) {
        AppPermission.openAppSettings(activity)
    }

    private fun invokeCallback(function: (() -> Unit)?, dialog: MaterialDialog, which: DialogAction) {
        function?.invoke()
    }

    @JvmStatic
    @JvmOverloads
    fun requestPermission(fragment: Fragment, appPermission: AppPermission, requestCode: Int? = null) {
        if (appPermission.shouldShowRationale(fragment.requireActivity())) {
            appPermission.requestPermissionFragment(fragment, requestCode ?: appPermission.requestCode)
        } else {
            showPermissionDialog(fragment.requireContext(), appPermission, null)
        }
    }

    @JvmStatic
    fun showReadOnlyDialog(context: Context) {
        // Informational only: there is no negative button or handler, so dismissing the dialog
        // does nothing beyond closing it.
        MaterialDialog.Builder(context)
                .title(AppResources.string.dialog_komponent_readonly_title)
                .content(AppResources.string.dialog_komponent_readonly_desc)
                .positiveText(android.R.string.ok)
                .show()
    }

    @JvmStatic
    fun showExportReadOnlyDialog(context: Context) {
        MaterialDialog.Builder(context)
                .title(AppResources.string.dialog_warning_title)
                .content(AppResources.string.export_edit_readonly_export)
                .positiveText(android.R.string.ok)
                .show()
    }

    /**
     * Shows the throwable's localized message, not its type or stack trace.
     */
    fun showErrorDialog(context: Context, ex: Throwable) {
        MaterialDialog.Builder(context)
                .title(AppResources.string.dialog_warning_title)
                .content(ex.localizedMessage)
                .positiveText(android.R.string.ok)
                .show()
    }

    fun showExportWarningDialog(context: Context) {
        // Same layout as showExportReadOnlyDialog, differing only in the message resource.
        MaterialDialog.Builder(context)
                .title(AppResources.string.dialog_warning_title)
                .content(AppResources.string.export_edit_readonly_warning)
                .positiveText(android.R.string.ok)
                .show()
    }

}
