/*
 * Shows one-shot MaterialDialog alerts and routes runtime-permission requests. Each alert helper
 * builds a titled dialog with an OK button and shows it at once. Both permission entry points
 * check AppPermission.shouldShowRationale first. If it holds, they show a dialog that can open the
 * app settings; otherwise they call AppPermission's request method with the given request code or
 * the permission's own.
 */
package org.lansaza.lib.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import org.lansaza.lib.R
import org.lansaza.lib.permission.AppPermission

object Dialogs {

    @JvmStatic
    fun showReadOnlyDialog(context: Context) {
        MaterialDialog.Builder(context).apply {
            title(R.string.dialog_komponent_readonly_title)
            content(R.string.dialog_komponent_readonly_desc)
            positiveText(android.R.string.ok)
            show()
        }
    }

    @JvmStatic
    fun showExportReadOnlyDialog(context: Context) {
        MaterialDialog.Builder(context).apply {
            title(R.string.dialog_warning_title)
            content(R.string.export_edit_readonly_export)
            positiveText(android.R.string.ok)
            show()
        }
    }

    fun showExportWarningDialog(context: Context) {
        MaterialDialog.Builder(context).apply {
            title(R.string.dialog_warning_title)
            content(R.string.export_edit_readonly_warning)
            positiveText(android.R.string.ok)
            show()
        }
    }

    fun showErrorDialog(context: Context, e: Throwable) {
        MaterialDialog.Builder(context).apply {
            title(R.string.dialog_warning_title)
            // The body is the throwable's localized message.
            content(e.localizedMessage)
            positiveText(android.R.string.ok)
            show()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun requestFragmentPermission(fragment: Fragment, permission: AppPermission, requestCode: Int? = null) {
        // The fragment must be attached, since !! throws if its activity or context is null.
        val activity = fragment.activity!!
        if (permission.shouldShowRationale(activity)) {
            showPermissionAlwaysDeniedRationale(fragment.context!!, permission)
        } else {
            // The request code defaults to the permission's own code.
            permission.requestPermissionFragment(fragment, requestCode ?: permission.requestCode)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun requestPermission(activity: Activity, permission: AppPermission, requestCode: Int? = null, callback: (() -> Unit)? = null) {
        if (permission.shouldShowRationale(activity)) {
            // callback goes only to the rationale dialog; the direct request path ignores it.
            showPermissionAlwaysDeniedRationale(activity,permission, callback)
        } else {
            permission.requestPermission(activity, requestCode ?: permission.requestCode)
        }
    }

    private fun showPermissionAlwaysDeniedRationale(context: Context, permission: AppPermission, callback: (() -> Unit)? = null) {
        MaterialDialog.Builder(context).apply {
            title(R.string.permission_required)
            content(permission.getRequestMessage(context))
            negativeText(android.R.string.cancel)
            positiveText(R.string.permission_manage)
            // Positive opens the app settings; only the negative button runs callback.
            onPositive { _, _ -> AppPermission.openAppSettings(context) }
            onNegative { _, _ -> callback?.invoke() }
            show()
        }
    }

}
