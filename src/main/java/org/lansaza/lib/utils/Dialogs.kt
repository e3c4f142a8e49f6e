package org.lansaza.lib.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import b.a.a.l
import org.lansaza.lib.R
import org.lansaza.lib.permission.Permission

object Dialogs {

    @JvmStatic
    fun showReadOnlyDialog(context: Context) {
        l.a_2(context).apply {
            f(R.string.dialog_komponent_readonly_title)
            a(R.string.dialog_komponent_readonly_desc)
            e(android.R.string.ok)
            d()
        }
    }

    @JvmStatic
    fun showExportReadOnlyDialog(context: Context) {
        l.a_2(context).apply {
            f(R.string.dialog_warning_title)
            a(R.string.export_edit_readonly_export)
            e(android.R.string.ok)
            d()
        }
    }

    fun showExportWarningDialog(context: Context) {
        l.a_2(context).apply {
            f(R.string.dialog_warning_title)
            a(R.string.export_edit_readonly_warning)
            e(android.R.string.ok)
            d()
        }
    }

    fun showErrorDialog(context: Context, e: Throwable) {
        l.a_2(context).apply {
            f(R.string.dialog_warning_title)
            a(e.localizedMessage)
            // The receiver's member is reached through this because the parameter e shadows it.
            this.e(android.R.string.ok)
            d()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun requestFragmentPermission(fragment: Fragment, permission: Permission, requestCode: Int? = null) {
        // Throws if the fragment is not attached to an activity.
        val activity = fragment.activity!!
        // When a rationale is due, the settings dialog is shown and no request is made.
        if (permission.shouldShowRationale(activity)) {
            showPermissionAlwaysDeniedRationale(fragment.context!!, permission)
        } else {
            // The request code defaults to the permission's own id.
            permission.requestPermission(fragment, requestCode ?: permission.id)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun requestPermission(activity: Activity, permission: Permission, requestCode: Int? = null, callback: (() -> Unit)? = null) {
        if (permission.shouldShowRationale(activity)) {
            // The callback reaches only the rationale dialog and is not used when the request is
            // made.
            showPermissionAlwaysDeniedRationale(activity,permission, callback)
        } else {
            permission.requestPermission(activity, requestCode ?: permission.id)
        }
    }

    private fun showPermissionAlwaysDeniedRationale(context: Context, permission: Permission, callback: (() -> Unit)? = null) {
        l.a_2(context).apply {
            f(R.string.permission_required)
            a(permission.getRequestMessage(context))
            c(android.R.string.cancel)
            e(R.string.permission_manage)
            // This lambda opens the app settings, and the next one runs the optional callback.
            d { _, _ -> Permission.openAppSettings(context) }
            b { _, _ -> callback?.invoke() }
            d()
        }
    }

}
