/*
 * Describes three runtime permission requests (location, storage and calendar) and remembers, per
 * permission string, whether it has been requested before. Each request pairs Android permission
 * ids with a request code and title and rationale string resources. The memory is a
 * "<permission>_requested" flag in a private "permissions" preferences file: markRequested sets it
 * and isFirstRequest reads it. Callers must mark a permission after requesting it, or later checks
 * still report a first request.
 */
package org.lansaza.config

import android.Manifest
import android.content.Context
import org.lansaza.lib.utils.IdGenerator

object PermissionGroups {

  /**
   * Request codes come from IdGenerator.nextId() when this object is first initialized; fine and
   * coarse location share a single request.
   */
  val locationPermission =
    PermissionRequest(
      requestCode = IdGenerator.nextId(),
      permissionIds = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION),
      titleResId = R.string.permission_location,
      rationaleResId = R.string.permission_location_rationale
    )


  val storagePermission =
    PermissionRequest(
      requestCode = IdGenerator.nextId(),
      permissionIds = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE),
      titleResId = R.string.permission_external_storage,
      rationaleResId = R.string.permission_external_storage_rationale
    )

  val calendarPermission =
    PermissionRequest(
      requestCode = IdGenerator.nextId(),
      permissionIds = arrayOf(
        Manifest.permission.READ_CALENDAR),
      titleResId = R.string.permission_calendar,
      rationaleResId = R.string.permission_calendar_rationale
    )

  /**
   * Returns if this is first request
   */
  @JvmStatic
  fun isFirstRequest(context: Context, permission: String): Boolean {
    val sharedPrefs =
      context.getSharedPreferences("permissions", Context.MODE_PRIVATE)
    // A permission that was never marked has no stored flag, so the default false makes this
    // return true.
    return !sharedPrefs.getBoolean(
      "${permission}_requested",
      false
    )
  }

  /**
   * Mark this request as done
   */
  @JvmStatic
  fun markRequested(context: Context, permission: String) {
    val sharedPrefs =
      context.getSharedPreferences("permissions", Context.MODE_PRIVATE)
    // apply() persists in the background, but the in-memory preferences change at once, so an
    // immediate isFirstRequest already returns false.
    sharedPrefs.edit().putBoolean(
      "${permission}_requested",
      true
    ).apply()
  }
}
