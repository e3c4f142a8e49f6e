/*
 * Reads version and install details of packages through PackageManager, returning 0, "" or null
 * instead of throwing on most failures. The version code and name of this app's own package are
 * cached in file-level variables after the first successful read; other packages are queried every
 * time. majorVersion is derived from the cached-or-fresh version code.
 */
package org.lansaza.lib.extensions

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import org.lansaza.lib.AppLogger
import java.io.File

/**
 * Holds the values for this app's own package only; other package names are always read fresh.
 */
private var cachedVersionName: String? = null
private var cachedVersionCode: Int? = null

/**
 * Integer division by one million; for example, a version code of 5020300 gives 5.
 */
val Context.majorVersion: Int get() = getVersionCode() / 1000000

fun Context.getVersionCode(pkgName: String = packageName): Int {
    // The cache is consulted only for this app's own package.
    cachedVersionCode?.takeIf { pkgName == packageName }?.let {
        return it
    }
    return try {
        packageManager
            .getPackageInfo(pkgName, 0)
            .versionCode
            .apply {
                // apply returns the version code itself, so the value is both cached and returned.
                // A failed read returns 0 and caches nothing.
                if (pkgName == packageName) cachedVersionCode = this
            }
    } catch (e: Exception) {
        AppLogger.warnWithException(typeName, "Unable to read version info", e)
        0
    }
}

fun Context.getVersionName(pkgName: String = packageName): String {
    cachedVersionName?.takeIf { pkgName == packageName }?.let {
        return it
    }
    return try {
        packageManager
            .getPackageInfo(pkgName, 0)
            .versionName
            .apply {
                // A null versionName throws here and ends up as "", so the !! below never sees
                // null.
                val name = this ?: throw Exception("Unable to read version info")
                if (pkgName == packageName) cachedVersionName = name
            }!!
    } catch (e: Exception) {
        AppLogger.warnWithException(typeName, "Unable to read version info", e)
        ""
    }
}

fun Context.getPackageInfoOrNull(pkgName: String): PackageInfo? {
    if (pkgName.isEmpty()) {
        return null
    }
    return try {
        PackageManager.GET_META_DATA.let {
            packageManager?.getPackageInfo(pkgName, it)
        }
    } catch (ignored: PackageManager.NameNotFoundException) {
        null
    } catch (ex: Exception) {
        AppLogger.errorWithException(typeName, "Unable to search pkg", ex)
        null
    }
}

fun Context.isPackageInstalled(pkgName: String): Boolean {
    return if (pkgName.isEmpty()) {
        false
    } else {
        try {
            getPackageInfoOrNull(pkgName) != null
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        } catch (ex: Exception) {
            AppLogger.errorWithException(typeName, "Unable to search pkg", ex)
            false
        }
    }
}

fun Context.getApkLastModified(pkgName: String): Long {
    return try {
        // Returns 0 when the package is unknown or its APK file no longer exists. Only
        // NameNotFoundException is caught.
        packageManager
            .getApplicationInfo(pkgName, 0)
            .let { File(it.sourceDir) }
            .takeIf { it.exists() }
            ?.lastModified() ?: 0L
    } catch (e: PackageManager.NameNotFoundException) {
        0L
    }
}
