package org.lansaza.lib.utils

import android.app.ActivityManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import java.util.HashMap
import java.util.TreeMap
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.KLog

/**
 * Contains helper functions for dealing with applications, packages and Google Play Store.
 */
object PackageHelper {

    private val logTag = KLog.makeLogTag(PackageHelper::class.java)

    private val knownPackages = arrayOf("org.lansaza.wallpaper", "org.lansaza.widget", "org.lansaza.lockscreen", "org.lansaza.watch")

    /**
     * Only authorities that resolved to a package are stored. Failed lookups are not cached and
     * are retried on every call.
     */
    private val authorityPackageCache = HashMap<String, String?>()

    /**
     * Entries are only ever put with a non-null PackageInfo. A NameNotFoundException removes the
     * entry.
     */
    private val packageInfoCache = HashMap<String, PackageInfo?>()

    /**
     * Returns the app label given its package name.
     *
     * @param context The context.
     * @param pkgName The app's package name.
     * @return The name of the app or "Unknown".
     */
    @JvmStatic
    fun getAppLabel(context: Context, pkgName: String): CharSequence {
        val pm = context.packageManager
        return try {
            val ai = pm.getApplicationInfo(pkgName, 0)
            ai.loadLabel(pm)
        } catch (e: PackageManager.NameNotFoundException) {
            "Unknown"
        }

    }

    /**
     * Returns the version name of an arbitrary package.
     *
     * @param context     The context.
     * @param packageName The name of the package to query.
     * @return The version name or empty string.
     */
    @JvmStatic
    fun getVersionName(context: Context, packageName: String): String {
        val pInfo = getPackageInfo(context, packageName)
        // Reads through the cache, so the result can be stale until evictPackageInfo or a forced
        // lookup.
        return if (pInfo != null) pInfo.versionName ?: "" else ""
    }

    /**
     * Returns the version code of an arbitrary package.
     *
     * @param context     The context.
     * @param packageName The name of the package to query.
     * @param force True to update the package information.
     * @return The version code or 0.
     */
    @JvmStatic
    @JvmOverloads
    fun getVersionCode(context: Context, packageName: String, force: Boolean = false): Int {
        // force re-queries the PackageManager and refreshes the cache. A missing package gives 0.
        return getPackageInfo(context, packageName, force)?.versionCode ?: 0
    }

    /**
     * @param context The context.
     * @return Returns true if Google Play Store is installed.
     */
    @JvmStatic
    fun isPlayStoreInstalled(context: Context): Boolean {
        return isPackageInstalled(context, "com.android.vending")
    }

    /**
     * Returns true if the application was installed from an Store.
     *
     * @param context     The context.
     * @param packageName The app package name.
     * @return True if the app was installed from a Store.
     */
    @JvmStatic
    fun isInstalledFromStore(context: Context, packageName: String): Boolean {
        if (context.packageManager != null) {
            try {
                // getInstallerPackageName throws IllegalArgumentException for a package that is
                // not installed, which is reported as false.
                val installer = context.packageManager.getInstallerPackageName(packageName)
                // The installer name is lower-cased and matched by substring against the two store
                // package names.
                return installer != null && (installer.toLowerCase().contains("com.android.vending") || installer.toLowerCase().contains("com.amazon.venezia"))
            } catch (e: IllegalArgumentException) {
                return false
            } catch (e: Exception) {
                // Other exceptions are logged and also end in false.
                KLog.error(logTag, "Unable to verify signature", e)
            }

        }
        return false
    }

    /**
     * Returns the shared package where a given content provider authority belongs.
     *
     * @param context The context.
     * @param authority The content provider authority for which you want the package name.
     * @return The package name of the content provider or null if not found.
     */
    @JvmStatic
    fun getProviderPackage(context: Context, authority: String): String? {
        // The early returns inside synchronized leave the function directly while still releasing
        // the lock.
        return synchronized(authorityPackageCache) {
            if (!authorityPackageCache.containsKey(authority)) {
                try {
                    val pkgName = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)?.packageName
                    if (pkgName != null) {
                        authorityPackageCache.put(authority, pkgName)
                        return pkgName
                    }
                } catch (e: Exception) {
                    KLog.debug(logTag, "Unable to get resolve provider pkg", e)
                }

                return null
            }
            // Reached only for authorities already cached, so this value is never null.
            authorityPackageCache[authority]
        }
    }

    /**
     * Returns the shared package planned to handle an intent.
     *
     * @param context The context.
     * @param intent  The intent for which you want the package name.
     * @return The package name that would handle the intent or null if not found.
     */
    @JvmStatic
    fun getPackageForIntent(context: Context, intent: Intent): String? {
        try {
            val resolveInfo = context.packageManager.resolveActivity(
                    intent, 0)
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                return resolveInfo.activityInfo.packageName
            }
        } catch (e: Exception) {
            KLog.debug(logTag, "Unable to get resolve intent", e)
        }

        return null
    }

    /**
     * Returns the foreground package.
     *
     * @param context The context.
     * @return The package name of the foreground package or null if it is an invalid one.
     */
    @JvmStatic
    fun getForegroundPackage(context: Context): String? {

        var foregroundTaskPackageName: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val time = System.currentTimeMillis()
            // The window is 1000 * 1000 ms = 1,000,000 ms, about 16.7 minutes back from now.
            val appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time)
            if (appList != null) {
                val runningTasks = TreeMap<Long, UsageStats>()
                for (usageStats in appList) {
                    // Keyed by lastTimeUsed, so the last key is the most recently used app.
                    // Entries with equal timestamps overwrite each other.
                    runningTasks.put(usageStats.lastTimeUsed, usageStats)
                }
                if (runningTasks.isEmpty()) {
                    // A usage list that is present but yields no entries returns null without
                    // trying ActivityManager.
                    return null
                }
                foregroundTaskPackageName = runningTasks[runningTasks.lastKey()]?.packageName
            }
            if (!StringUtils.isEmpty(foregroundTaskPackageName)) {
                return foregroundTaskPackageName
            }
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the top task is requested. A null or empty list gives null.
        val task = am.getRunningTasks(1)
        val topRunningTaskInfo = if (task != null && task.size > 0) task[0] else null
        val componentInfo = topRunningTaskInfo?.topActivity
        if (componentInfo != null) {
            foregroundTaskPackageName = componentInfo.packageName
        } else {
            return null
        }
        val pm = context.packageManager
        try {
            // Confirms the package still exists. Not found gives null.
            return pm.getPackageInfo(foregroundTaskPackageName!!, 0).packageName
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }

    }

    /**
     * @param context The context.
     * @param pkg     The other application's package name.
     * @return Returns true if this application and the other application have matching signatures
     */
    @JvmStatic
    fun hasMatchingSignature(context: Context, pkg: String): Boolean {
        var result = false
        try {
            // Compares this app's own package against pkg. Any result other than SIGNATURE_MATCH,
            // or any exception, gives false.
            val sg1 = context.packageManager.checkSignatures(context.packageName, pkg)
            if (sg1 == PackageManager.SIGNATURE_MATCH) {
                result = true
            }
        } catch (e: Exception) {
            KLog.debug(logTag, "Unable to verify signature", e)
        }

        return result
    }

    /**
     * @param context     The context.
     * @param packageName The other application's package name.
     * @return Returns true if the other application installed.
     */
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        var result = true
        try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        } catch (ne: PackageManager.NameNotFoundException) {
            result = false
        } catch (e: Exception) {
            KLog.error(logTag, "Unable to search pkg", e)
            result = false
        }

        return result
    }

    /**
     * Launches the uninstall Intent for a package
     *
     * @param context The context.
     * @param pkg The package name.
     */
    @JvmStatic
    fun uninstallPackage(context: Context, pkg: String) {
        context.startActivity(Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                Uri.parse("package:" + pkg)))
    }

    /**
     * Returns the Resources for a specific package name or null if not found.
     *
     * @param context The context.
     * @param pkg     The package name we want Resources.
     * @return The resources instance or null.
     */
    private fun getPackageResources(context: Context, pkg: String): Resources? {
        // An empty package name skips the lookup and returns null.
        if (!pkg.isEmpty()) {
            try {
                KLog.info(logTag, "Fetching resources for %s", pkg)
                return context.packageManager.getResourcesForApplication(pkg)
            } catch (e: Exception) {
                KLog.debug(logTag, "Unable to get package resources", e)
            }

        }
        return null
    }

    /**
     * Evicts version/package info from cache.
     *
     * @param packageName Packagename to evict
     */
    @JvmStatic
    fun evictPackageInfo(packageName: String) {
        synchronized(packageInfoCache) {
            // The next getPackageInfo for this name queries the PackageManager again.
            packageInfoCache.remove(packageName)
        }
    }

    /**
     * Returns a string resource from an external package.
     *
     * @param context The context.
     * @param pkg     Package name where `id` belongs.
     * @param id      The uri for this `string` resource on the package.
     * @return The string resource
     */
    @JvmStatic
    fun getStringResource(context: Context, pkg: String, id: String): String {
        val res = getPackageResources(context, pkg)
        if (res != null) {
            val resId = res.getIdentifier(id, "string", pkg)
            // getIdentifier returns 0 when the name is not found, which leads to the empty-string
            // result.
            if (resId != 0) {
                return res.getString(resId)
            }
        }
        return ""
    }

    /**
     * Returns the package info of a package, cached unless forced.
     *
     * @param context     The context.
     * @param packageName The name of the package to query.
     * @param force True to bypass the cache.
     * @return The package info or null if not found.
     */
    @JvmStatic
    @JvmOverloads
    fun getPackageInfo(context: Context, packageName: String, force: Boolean = false): PackageInfo? {

        // force skips only the cache read. A successful result is still written back below.
        if (!force) {
            synchronized(packageInfoCache) {
                if (packageInfoCache.containsKey(packageName)) {
                    return packageInfoCache[packageName]
                }
            }
        }
        var info: PackageInfo? = null
        try {
            info = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            synchronized(packageInfoCache) {
                // A package that disappeared is dropped from the cache so later calls do not
                // return its old info.
                packageInfoCache.remove(packageName)
                info = null
            }
        } catch (e: Exception) {
            // Other failures leave any cached entry untouched.
            KLog.info(logTag, "Unable to read version info: " + e.message)
            info = null
        }

        if (info != null) {
            synchronized(packageInfoCache) {
                packageInfoCache.put(packageName, info)
            }
        }
        return info
    }
}
