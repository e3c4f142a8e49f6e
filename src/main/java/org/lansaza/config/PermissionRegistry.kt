package org.lansaza.config

import android.Manifest
import android.content.Context
import org.lansaza.lib.utils.IdGenerator

object PermissionRegistry {

    val locationPermission = PermissionRequest(
        requestCode = IdGenerator.nextId(),
        permissionIds = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ),
        titleResId = R.string.permission_location,
        rationaleResId = R.string.permission_location_rationale,
    )

    val storagePermission = PermissionRequest(
        requestCode = IdGenerator.nextId(),
        permissionIds = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        titleResId = R.string.permission_external_storage,
        rationaleResId = R.string.permission_external_storage_rationale,
    )

    val calendarPermission = PermissionRequest(
        requestCode = IdGenerator.nextId(),
        permissionIds = arrayOf(Manifest.permission.READ_CALENDAR),
        titleResId = R.string.permission_calendar,
        rationaleResId = R.string.permission_calendar_rationale,
    )

    /**
     * Returns true if the given permission has never been requested
     */
    @JvmStatic
    fun isNotRequested(context: Context, permission: String): Boolean {
        val prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE)
        return !prefs.getBoolean("${permission}_requested", false)
    }

    /**
     * Stores that the given permission has been requested
     */
    @JvmStatic
    fun markRequested(context: Context, permission: String) {
        val prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("${permission}_requested", true).apply()
    }
}
