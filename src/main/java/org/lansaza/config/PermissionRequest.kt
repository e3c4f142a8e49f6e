package org.lansaza.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.startActivitySafely

/**
 * Represents a permission request object
 */
class PermissionRequest(
    private val requestCode: Int,
    private val permissionIds: Array<String>,
    @StringRes val titleResId: Int,
    @StringRes val rationaleResId: Int,
) {
    /**
     * Returns true if any permission has never been requested or should show the rationale to the user
     */
    private fun shouldShowRationale(activity: Activity?): Boolean {
        if (activity == null) return false

        return permissionIds.any {
            PermissionRegistry.isNotRequested(activity, it) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
    }

    /**
     * Opens Android specific app settings page
     */
    private fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivitySafely(intent)
    }

    /**
     * Returns if all permissions has been granted
     */
    fun areAllGranted(context: Context): Boolean {
        val result = permissionIds.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (!result) {
            logTag(this)
        }
        return result
    }

    /**
     * Requests the permissions if they were never requested or the rationale should be shown,
     * otherwise calls [onAlwaysDenied], which by default opens the app settings
     */
    fun requestPermission(activity: Activity, onAlwaysDenied: () -> Unit = { openAppSettings(activity) }) {
        Logger.log(logTag(this), "Requesting permission: %s", this)
        if (shouldShowRationale(activity)) {
            ActivityCompat.requestPermissions(activity, permissionIds, requestCode)
            permissionIds.forEach {
                PermissionRegistry.markRequested(activity, it)
            }
        } else {
            onAlwaysDenied()
        }
    }

    override fun toString(): String {
        return permissionIds.joinToString(", ")
    }
}
