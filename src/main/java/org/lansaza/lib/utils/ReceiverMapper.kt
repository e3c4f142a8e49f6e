/*
 * Maps package names to the class that should receive media commands for that package, built from
 * installed media-button receivers, audio-viewing activities and the media player packages listed
 * in RemoteConfigHolder2. getReceiverClass keeps the whole map in a synchronized cache and
 * rebuilds it whenever an installed package is missing from it. getReceiverMap builds a fresh map
 * each call and turns it into package-to-label pairs for display.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.isPackageInstalled
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2

object ReceiverMapper {

    /**
     * Package to class name; rebuilt in full rather than updated one entry at a time.
     */
    private val receiverCache = HashMap<String, String>()

    @JvmStatic
    fun getReceiverClass(
        context: Context,
        pkg: String,
    ): String? {
        if (pkg.isNotEmpty()) {
            synchronized(receiverCache) {
                if (receiverCache.containsKey(pkg)) {
                    // Cached hits skip the installed check, so an uninstalled package keeps its
                    // entry until a rebuild.
                    return receiverCache[pkg]
                }
                if (context.isPackageInstalled(pkg)) {
                    // A miss on an installed package rebuilds everything, picking up newly
                    // installed apps; an uninstalled or unknown package returns "".
                    receiverCache.clear()
                    receiverCache.putAll(buildReceiverMap(context))
                    if (receiverCache.containsKey(pkg)) {
                        return receiverCache[pkg]
                    }
                }
            }
        }
        return ""
    }

    private fun buildReceiverMap(context: Context): Map<String, String> {
        val map = HashMap<String, String>()
        // The order matters: addActivityReceivers only updates packages already found here, and
        // config packages are added last only where absent.
        addMediaButtonReceivers(context, map)
        addActivityReceivers(context, map)
        RemoteConfigHolder2.getInstance(context).getMediaPlayerPackages().forEach {
            if (!map.keys.contains(it)) {
                // Config-only packages map to themselves, which getReceiverMap uses to tell them
                // apart from discovered classes.
                map[it] = it
            }
        }
        return map
    }

    private fun addActivityReceivers(
        context: Context,
        map: HashMap<String, String>,
    ) {
        val intent =
            Intent(Intent.ACTION_VIEW).apply {
                // Targets activities that can view an item in the internal audio store.
                data = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1")
            }
        try {
            val list =
                context.packageManager.queryIntentActivities(
                    intent,
                    0,
                )
            for (resolveInfo in list) {
                val pkgName = resolveInfo.activityInfo.packageName
                if (pkgName != null && map.containsKey(pkgName)) {
                    // Replaces a package's media-button receiver class with its matching activity
                    // class; packages without a media-button receiver are not added.
                    map[pkgName] = resolveInfo.activityInfo.name
                }
            }
        } catch (e: RuntimeException) {
            Logger.error(
                logTag(),
                "Unable to get broadcast receivers list",
                e,
            )
            DiagnosticsInfoProvider.reportException(
                context,
                e,
            )
        }
    }

    private fun addMediaButtonReceivers(
        context: Context,
        map: HashMap<String, String>,
    ) {
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON)
        var list: List<ResolveInfo> = ArrayList()
        try {
            list =
                context.packageManager.queryBroadcastReceivers(intent, 0)
        } catch (e: RuntimeException) {
            // If the retry also fails, the list stays empty and the map gets no media-button
            // entries.
            try {
                // Retry once before giving up
                list =
                    context.packageManager.queryBroadcastReceivers(intent, 0)
            } catch (e2: RuntimeException) {
                Logger.error(
                    logTag(),
                    "Unable to get broadcast receivers list",
                    e2,
                )
                DiagnosticsInfoProvider.reportException(
                    context,
                    e2,
                )
            }
        }
        for (resolveInfo in list) {
            // A package with several receivers keeps the last one returned.
            map[resolveInfo.activityInfo.packageName] = resolveInfo.activityInfo.name
        }
    }

    @JvmStatic
    fun getReceiverMap(context: Context): Map<String, String> {
        val receiverMap = HashMap<String, String>()
        buildReceiverMap(context).forEach {
            // Keeps discovered classes, and keeps config placeholders (value equals key) only when
            // the package is installed.
            if (it.value != it.key || context.isPackageInstalled(it.key)) {
                // The label falls back to the package name when the app has none.
                receiverMap[it.key] = PackageUtils.getAppLabelOrDefault(context, it.key).toString()
            }
        }

        return receiverMap
    }
}
