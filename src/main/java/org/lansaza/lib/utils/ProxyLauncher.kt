/*
 * Starts activities for the app. Implicit intents that aren't ACTION_MAIN are wrapped in
 * KProxyActivity, and while the first-launch flag is set, launches go through a reflective starter
 * and a launcher-specific reset. Reset URIs come from remote config keyed by launcher package;
 * resetRule fills the package into the URI and deletes through the content resolver. launch is the
 * entry point and logs any exception instead of throwing.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.remoteconfig.LauncherInfo
import org.lansaza.config.WallpaperSettings
import org.lansaza.lib.ApiUtils
import org.lansaza.lib.KProxyActivity
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.getLauncherPackageName
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import resources.R

/**
 * Launches apps using the KProxyActivity
 */
object ProxyLauncher {

    private val TAG = Logger.tagFor(ProxyLauncher::class.java)

    /**
     * Get the current default launcher package
     */
    @JvmStatic
    fun getLauncherPackage(context: Context): String = context.getLauncherPackageName() ?: "unknown"

    /**
     * Get launcher configs from remote config, some of them have a URI to reset the 5 second rule
     */
    private fun loadLauncherConfigs(context: Context): Map<String, LauncherInfo> {
        return try {
            RemoteConfigHolder2.getInstance(context).getLaunchers()
        } catch (e: Exception) {
            Logger.logException(TAG, "Failed to get launcher configs from remote config", e)
            mapOf<String, LauncherInfo>()
        }
    }

    /**
     * Reset the launcher's 5 second rule using the URIs from the launcher configs
     */
    @JvmStatic
    fun resetLauncherRule(context: Context): Boolean {
        val pkgLauncher = getLauncherPackage(context)
        val configs = loadLauncherConfigs(context)

        // Try finding an exact match
        val exactMatch = configs[pkgLauncher]
        // An exact key is used even when its URI has no "%s" slot.
        if (exactMatch != null) {
            return resetRule(context, exactMatch, pkgLauncher)
        } else {
            // Look for a match by prefix
            for((key, cfg) in configs) {
                val resetUri = cfg.reset5SecsUri
                // Takes the first entry, in map iteration order, whose key begins the package name
                // and whose URI has a "%s" slot, for example key "com.example" for
                // "com.example.launcher".
                if (resetUri != null && resetUri.contains("%s") && pkgLauncher.startsWith(key)) {
                    return resetRule(context, cfg, pkgLauncher)
                }
            }
        }
        return false
    }

    /**
     * checks whether launcher has a reset uri
     */
    fun hasResetUri(context: Context): Boolean {
        val pkgLauncher = getLauncherPackage(context)
        val configs = loadLauncherConfigs(context)
        // Unlike resetLauncherRule, only an exact package key counts here, so a match by prefix
        // alone returns false.
        return configs[pkgLauncher]?.reset5SecsUri != null
    }

    /**
     * Reset launcher rule using a given URI.
     */
    private fun resetRule(context: Context, info: LauncherInfo, pkgLauncher: String): Boolean {
        try {
            val uri = info.reset5SecsUri
            if (uri != null) {
                // Every "%s" is replaced by the launcher package. Success means at least one row
                // was deleted; a null URI or any exception yields false.
                val result = context.contentResolver.delete(Uri.parse(uri.replace("%s", pkgLauncher)), null, null)
                return result > 0
            }
        } catch (e: Exception) {
            Logger.logException(TAG, "Failed to reset 5 second rule for $pkgLauncher", e)
        }
        return false
    }

    private fun launchWithRules(context: Context?, intent: Intent) {
        intent.toUri(Intent.URI_INTENT_SCHEME)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A null context throws here, and launch catches and logs it.
        val wallpaperSettings = WallpaperSettings[context!!]
        // Once the first-launch flag is cleared, every later call starts the intent directly.
        if (!wallpaperSettings.firstLaunchFlag.get()) {
            context.startActivity(intent)
            return
        }

        // Check for local privileged launchers
        val pkgLauncher = context.getLauncherPackageName()
        if (pkgLauncher != null) {
            // Intents aimed at the current launcher, by package or by component, skip the rest.
            if (pkgLauncher.equals(intent.`package`, ignoreCase = true) || pkgLauncher.equals(intent.component?.packageName, ignoreCase = true)) {
                context.startActivity(intent)
                return
            }
        }

        val resolver = ActivityManagerReflection()
        if (resolver.isAvailable()) {
            val result = resolver.startIntent(intent, context)
            // Only go on for result 4, or 100 on API 26 and above
            if (result != 4 && (!ApiUtils.isApiLevelAtLeast(Build.VERSION_CODES.O) || result != 100)) {
                return
            }
            if(ApiUtils.getDeviceInfo().requires5SecsResetOnLauncher()) {
                if (resetLauncherRule(context)) {
                    // The flag is cleared only after a successful reset, so a failed reset is
                    // tried again on the next launch.
                    wallpaperSettings.firstLaunchFlag.lazySet(false)
                } else if (!wallpaperSettings.isHideAfterFiveSeconds) {
                    // The toast shows only when the reset failed and the hide-after-five-seconds
                    // setting is off.
                    ApiUtils.showToast(context, R.string.touch_start_delay)
                }
            }
            context.startActivity(intent)
        } else {
            if(ApiUtils.getDeviceInfo().requires5SecsResetOnLauncher()) {
                resetLauncherRule(context)
            }
            // Without the reflective starter, the flag is cleared whatever the reset returned.
            wallpaperSettings.firstLaunchFlag.lazySet(false)
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun launch(context: Context?, intent: Intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            // Only intents that are neither ACTION_MAIN nor explicit get wrapped. The proxy
            // carries the original as an intent-scheme URI extra, and launchWithRules gives it
            // NEW_TASK but not REORDER_TO_FRONT.
            if(intent.action != Intent.ACTION_MAIN && intent.component == null) {
                val proxyIntent = Intent(context, KProxyActivity::class.java)
                proxyIntent.putExtra("org.lansaza.lib.extra.INTENT_URI", intent.toUri(Intent.URI_INTENT_SCHEME))
                launchWithRules(context, proxyIntent)
            } else {
                launchWithRules(context, intent)
            }
        } catch (e : Exception) {
            Logger.logException(TAG, "Unable to launch proxy activity", e)
        }
    }
}
