/*
 * Wraps PackageManager, UsageStatsManager and ActivityManager lookups behind static helpers for
 * package metadata, labels, versions, signatures, resources and content-provider resolution. Most
 * metadata reads go through getCachedPackageInfo, which keeps one PackageInfo per package name
 * under a lock, so getAppLabelOrDefault, getVersionCodeFor, getVersionName and getPackageInfo
 * share the same entries. clearPackageInfo or a forceReload call is needed to see changes after a
 * package updates. Provider authorities are cached the same way in a separate map. Failures are
 * logged and turned into null, 0, "" or an empty list rather than thrown.
 */
package org.lansaza.lib.utils

import android.annotation.SuppressLint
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
import android.provider.Settings
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.Logger
import java.security.MessageDigest
import java.util.TreeMap

/**
 * Resource utils
 */
object PackageUtils {
    private val TAG = Logger.makeLogTag(PackageUtils::class.java)

    /**
     * Packages checked by getKustomVersion; the highest version code among the installed ones is
     * used.
     */
    private val KUSTOM_PACKAGES =
        arrayOf(
            "org.lansaza.wallpaper",
            "org.lansaza.widget",
            "org.lansaza.lockscreen",
            "org.lansaza.watch",
        )

    /**
     * Maps a provider authority to its package; only successful resolutions are stored.
     */
    private val providerPackageCache = HashMap<String, String>()
    /**
     * Shared by every cached metadata getter and guarded by synchronizing on the map itself;
     * entries come from getPackageInfo with flags 0.
     */
    private val packageInfoCache = HashMap<String, PackageInfo>()

    private fun ByteArray.toHex(): String {
        val HEXES = "0123456789ABCDEF"
        val hex = StringBuilder(2 * this.size)
        for (byte in this) {
            val i = byte.toInt()
            // Kotlin infix calls run left to right, so this is (i and 0xF0) ushr 4; masking first
            // keeps negative bytes in range, e.g. 0xAB gives 0xA0 ushr 4 = 10 and 0x0B = 11,
            // appending "AB".
            hex.append(HEXES[i and 0xF0 ushr 4]).append(HEXES[i and 0x0F])
        }
        return hex.toString()
    }

    @JvmStatic
    fun getForegroundPackage(context: Context): String? {
        val usageStatsManager =
            context.getSystemService(
                Context.USAGE_STATS_SERVICE,
            ) as UsageStatsManager
        val now = System.currentTimeMillis()
        // The window covers the last 1,000,000 ms, about 16.7 minutes.
        val usageStatsList =
            usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                now - 1000000,
                now,
            )
        var resultPackageName =
            if (usageStatsList != null) {
                // Keyed by lastTimeUsed, so lastKey() is the most recently used package; entries
                // sharing a timestamp overwrite each other and the later one in the list wins.
                val usageStatsMap = TreeMap<Long, UsageStats>()
                usageStatsList.forEach {
                    usageStatsMap[it.lastTimeUsed] = it
                }
                if (usageStatsMap.isNotEmpty()) {
                    usageStatsMap[usageStatsMap.lastKey()]!!.packageName
                } else {
                    // An empty list returns at once without trying the task-based lookup; only a
                    // null list falls through.
                    return null
                }
            } else {
                null
            }
        if (!StringUtils.isEmpty(resultPackageName)) {
            return resultPackageName
        }

        val activityManager =
            context.getSystemService(
                Context.ACTIVITY_SERVICE,
            ) as ActivityManager
        // Takes only the top running task as a second source when usage stats give no name.
        val fullTaskInfo = activityManager.getRunningTasks(1)
        val topTaskInfo = if (fullTaskInfo != null && fullTaskInfo.size > 0) fullTaskInfo[0] else null
        if (topTaskInfo != null && topTaskInfo.topActivity != null) {
            resultPackageName = topTaskInfo.topActivity?.packageName
            if (resultPackageName == null) {
                return null
            }
            val manager = context.packageManager
            try {
                // Confirms the package is installed; a missing package gives null instead of the
                // raw name.
                val info = manager.getPackageInfo(resultPackageName, 0)
                return info.packageName
            } catch (e: PackageManager.NameNotFoundException) {
                return null
            }
        }
        return null
    }

    @JvmStatic
    fun getKustomVersion(context: Context): Int {
        var version = 0
        for (pkg in KUSTOM_PACKAGES) {
            if (isPackageInstalled(context, pkg)) {
                // forceReload bypasses cached PackageInfo so a freshly updated package reports its
                // current code.
                version = maxOf(version, getVersionCodeFor(context, pkg, true))
            }
        }
        // Integer division keeps only the millions part, e.g. a version code of 3150000 gives 3;
        // none installed gives 0.
        return version / 1000000
    }

    @JvmStatic
    fun getAppLabel(
        context: Context,
        pkgName: String?,
    ) = getAppLabelOrDefault(context, pkgName)

    @JvmStatic
    fun getAppLabelOrDefault(
        context: Context,
        pkgName: String?,
        defaultValue: String? = null,
    ): CharSequence {
        // With a null or empty name this returns defaultValue, or "" when that is null too.
        if (pkgName.isNullOrEmpty()) {
            return defaultValue
                ?: pkgName
                ?: ""
        }

        val pm = context.packageManager
        try {
            // A package that cannot be found or has no label falls through to defaultValue, then
            // to the name itself.
            getCachedPackageInfo(
                context,
                pkgName,
                false,
            )?.let { info ->
                info.applicationInfo?.loadLabel(pm)?.let { label ->
                    return label
                }
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
            return defaultValue ?: pkgName
        }
        return defaultValue ?: pkgName
    }

    @JvmStatic
    fun getPackageInfo(
        context: Context,
        packageName: String,
    ): PackageInfo? {
        return getCachedPackageInfo(context, packageName, forceReload = false)
    }

    @JvmStatic
    fun getCachedPackageInfo(
        context: Context,
        packageName: String,
        forceReload: Boolean = false,
    ): PackageInfo? {
        var info: PackageInfo? = null
        synchronized(packageInfoCache) {
            // A hit returns the stored entry without asking PackageManager; a miss or forceReload
            // always queries.
            if (forceReload || !packageInfoCache.containsKey(packageName)) {
                try {
                    info =
                        context.packageManager.getPackageInfo(
                            packageName,
                            0,
                        )
                } catch (ignored: PackageManager.NameNotFoundException) {
                    // An uninstalled package drops any stale entry, so a later call does not
                    // return outdated info.
                    packageInfoCache.remove(packageName)
                    info = null
                } catch (e: Exception) {
                    Logger.warn(
                        TAG,
                        "Unable to read version info: " + e.message,
                    )
                    info = null
                }

                // Only successful lookups are stored, so a failing name is queried again on every
                // call.
                info?.let {
                    packageInfoCache[packageName] = it
                }
            } else {
                info = packageInfoCache[packageName]
            }
        }

        return info
    }

    /**
     * An empty name or any lookup failure yields null.
     */
    private fun getPackageResources(
        context: Context,
        packageName: String,
    ): Resources? {
        if (packageName.isNotEmpty()) {
            try {
                return context.packageManager.getResourcesForApplication(
                    packageName,
                )
            } catch (e: Exception) {
                Logger.error(
                    TAG,
                    "Unable to get package resources",
                    e,
                )
            }
        }

        return null
    }

    @JvmStatic
    fun getStringResource(
        context: Context,
        packageName: String,
        resName: String,
    ): String {
        val res = getPackageResources(context, packageName)
        res?.let {
            // getIdentifier returns 0 when the name is not found in that package, and the method
            // then returns "".
            val id = it.getIdentifier(resName, "string", packageName)
            if (id != 0) {
                return it.getString(id)
            }
        }
        return ""
    }

    @JvmStatic
    @SuppressLint("PackageManagerGetSignatures")
    fun getSigningHashes(
        context: Context,
        packageName: String = context.packageName,
    ): List<String> {
        return try {
            // From API 28 signing data comes from SigningInfo; older releases use the signatures
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val info =
                    context.packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES,
                    )
                val signingInfo = info.signingInfo ?: throw Exception("No signing info")
                // With multiple signers the current APK signers are hashed; otherwise the
                // certificate history is used, so a package with a rotated key yields one hash per
                // certificate in its history.
                return if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners.map { sig ->
                        val md = MessageDigest.getInstance("SHA")
                        val sigBytes = sig.toByteArray()
                        md.update(sigBytes)
                        md.digest().toHex()
                    }
                } else {
                    signingInfo.signingCertificateHistory.map { sig ->
                        val md = MessageDigest.getInstance("SHA")
                        val sigBytes = sig.toByteArray()
                        md.update(sigBytes)
                        md.digest().toHex()
                    }
                }
            } else {
                val info =
                    context.packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNATURES,
                    )
                val signatures = info.signatures ?: throw Exception("No signatures")
                signatures.map { sig ->
                    val md = MessageDigest.getInstance("SHA")
                    val sigBytes = sig.toByteArray()
                    md.update(sigBytes)
                    md.digest().toHex()
                }
            }
        } catch (ex: Exception) {
            Logger.warn(TAG, "Unable to get signatures for pkg: $packageName")
            emptyList()
        }
    }

    @JvmStatic
    fun getProviderPackage(
        context: Context,
        authority: String,
    ): String? {
        var resolved: String?
        synchronized(providerPackageCache) {
            // A failed or unresolved authority is not cached and is resolved again on the next
            // call.
            resolved =
                if (!providerPackageCache.containsKey(authority)) {
                    try {
                        val provider =
                            context.packageManager.resolveContentProvider(
                                authority,
                                PackageManager.GET_META_DATA,
                            )
                        if (provider?.packageName != null) {
                            providerPackageCache[authority] = provider.packageName
                            providerPackageCache[authority]
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        Logger.error(
                            TAG,
                            "Unable to get resolve provider pkg",
                            e,
                        )
                        null
                    }
                } else {
                    providerPackageCache[authority]
                }
        }

        return resolved
    }

    @JvmStatic
    fun getVersionCode(
        context: Context,
        packageName: String,
    ) = getVersionCodeFor(context, packageName, false)

    @JvmStatic
    fun getVersionCodeFor(
        context: Context,
        packageName: String,
        forceReload: Boolean = false,
    ): Int {
        // Returns 0 when the package is unknown or its info cannot be read.
        getCachedPackageInfo(context, packageName, forceReload)?.let {
            return it.versionCode
        }
        return 0
    }

    @JvmStatic
    fun getVersionName(
        context: Context,
        packageName: String,
    ): String {
        getCachedPackageInfo(context, packageName, false)?.let { info ->
            info.versionName?.let {
                return it
            }
        }
        return ""
    }

    /**
     * Drops the cached entry so the next getter call reloads the package, e.g. after an update.
     */
    @JvmStatic
    fun clearPackageInfo(packageName: String) {
        synchronized(packageInfoCache) {
            packageInfoCache.remove(packageName)
        }
    }

    @Deprecated(
        "Use Kotlin Extension PackageManagers.packageInstalled()",
    )
    @JvmStatic
    fun isPackageInstalled(
        context: Context,
        pkgName: String,
    ): Boolean {
        // Installed means getPackageInfo succeeds; a missing package is silent and other errors
        // are logged at debug level.
        try {
            context.packageManager.getPackageInfo(
                pkgName,
                PackageManager.GET_META_DATA,
            )
            return true
        } catch (ignored: PackageManager.NameNotFoundException) {
        } catch (e: Exception) {
            Logger.debug(
                TAG,
                "Unable to search pkg",
                e,
            )
        }
        return false
    }

    @JvmStatic
    fun getResolvedPackage(
        context: Context,
        intent: Intent,
    ): String? {
        try {
            val resolveInfo =
                context.packageManager.resolveActivity(
                    intent,
                    0,
                )
            // Reports the package of the activity the intent resolves to; null when nothing
            // matches or resolution throws.
            if (resolveInfo?.activityInfo != null) {
                return resolveInfo.activityInfo.packageName
            }
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "Unable to get resolve intent",
                e,
            )
        }
        return null
    }

    @JvmStatic
    fun hasSameSignature(
        context: Context,
        pkg: String,
    ): Boolean {
        val myPkg = context.packageName
        val mySigs = getSigningHashes(context, myPkg)
        val otherSigs = getSigningHashes(context, pkg)
        // Both sides need at least one hash; an empty list on either side means no match even for
        // the same package.
        if (mySigs.isEmpty() || otherSigs.isEmpty()) {
            return false
        }

        // One shared certificate hash is enough, so a package with any matching cert in its
        // history counts as the same signer.
        return mySigs.any { otherSigs.contains(it) }
    }

    @JvmStatic
    fun openAppDetails(
        context: Context,
        pkg: String,
    ) {
        // Opens the system settings screen for that package through a package: URI.
        val packageURI = Uri.parse("package:$pkg")
        val intent =
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                packageURI,
            )
        context.startActivity(intent)
    }
}
