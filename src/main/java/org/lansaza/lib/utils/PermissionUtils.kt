package org.lansaza.lib.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.lansaza.lib.AppResources
import org.lansaza.lib.permission.AppPermission

object PermissionUtils {
    @JvmStatic
    @JvmOverloads
    fun requestPermission(activity: Activity, appPermission: AppPermission, requestCode: Int? = null, callback: (() -> Unit)? = null) {
        // When a rationale is due, the system request is made directly. Otherwise a dialog points
        // the user to the app settings.
        if (appPermission.shouldShowRationale(activity)) {
            // A null requestCode falls back to the permission's own code.
            appPermission.requestPermission(activity, requestCode ?: appPermission.requestCode)
        } else {
            // The callback is used only on the dialog path and never after a direct request.
            showPermissionDialog(activity, appPermission, callback)
        }
    }

    /**
     * The handler passed to Q0 opens the app settings, and the one passed to O0 runs the callback,
     * if there is one.
     */
    private fun showPermissionDialog(activity: Context, appPermission: AppPermission, callback: (() -> Unit)?) {
        MaterialDialog.Builder(activity)
                .i1(AppResources.StringIds.permission_required)
                .C(appPermission.getRequestMessage(activity))
                .E0(android.R.string.cancel)
                .W0(AppResources.StringIds.permission_manage)
                .Q0 { dialog, which ->
                    openPermissionSettings(activity, dialog, which)
                }
                .O0 { dialog, which ->
                    invokeCallback(callback, dialog, which)
                }
                .d1()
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
        if (appPermission.shouldShowRationale(fragment.U()!!)) {
            appPermission.requestPermissionFragment(fragment, requestCode ?: appPermission.requestCode)
        } else {
            // The fragment variant offers no callback.
            showPermissionDialog(fragment.a0()!!, appPermission, null)
        }
    }

    @JvmStatic
    fun showReadOnlyDialog(context: Context) {
        MaterialDialog.Builder(context)
                .i1(AppResources.StringIds.dialog_komponent_readonly_title)
                .z(AppResources.StringIds.dialog_komponent_readonly_desc)
                .W0(android.R.string.ok)
                .d1()
    }

    @JvmStatic
    fun showExportReadOnlyDialog(context: Context) {
        MaterialDialog.Builder(context)
                .i1(AppResources.StringIds.dialog_warning_title)
                .z(AppResources.StringIds.export_edit_readonly_export)
                .W0(android.R.string.ok)
                .d1()
    }

    fun showErrorDialog(context: Context, ex: Throwable) {
        MaterialDialog.Builder(context)
                .i1(AppResources.StringIds.dialog_warning_title)
                .C(ex.localizedMessage)
                .W0(android.R.string.ok)
                .d1()
    }

    fun showExportWarningDialog(context: Context) {
        MaterialDialog.Builder(context)
                .i1(AppResources.StringIds.dialog_warning_title)
                .z(AppResources.StringIds.export_edit_readonly_warning)
                .W0(android.R.string.ok)
                .d1()
    }

}
