/*
 * Reads the app's version code and name from the package manager and keeps each in a file-level
 * field after its first successful read.
 */
package org.lansaza.lib.extensions

import android.content.Context

import org.lansaza.lib.KLog

private var cachedVersionCode: Int? = null
private var cachedVersionName: String? = null
fun Context.getVersionCode(): Int {
    val code = cachedVersionCode
    if (code != null) {
        return code
    }
    // A failed lookup logs and returns 0 without caching, so the next call tries again.
    return try {
        packageManager.getPackageInfo(packageName, 0).versionCode.also {
            cachedVersionCode = it
        }
    } catch (e: Exception) {
        KLog.w(TAG(), "Unable to read version info", e)
        0
    }

}

/**
 * Integer division by one million, so code 2031005 gives major version 2.
 */
fun Context.getMajorVersionCode() = getVersionCode() / 1000000

fun Context.getVersionName(): String {
    // A null version name is cached as an empty string; a failure returns an empty string without
    // caching it.
    return cachedVersionName ?: try {
        (packageManager.getPackageInfo(packageName, 0).versionName ?: "").also {
            cachedVersionName = it
        }
    } catch (e: Exception) {
        KLog.w(TAG(), "Unable to read version info", e)
        ""
    }

}
