/*
 * Supplies extra key-value data to a CrashHandler-based crash reporter: the launcher package with
 * its version, and each top-level entry of the local config parsed as a JSON object. collectExtras
 * fills its map from the two private helpers, and sendReport calls the handler's init with flags
 * taken from the debug build state.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import crashreport.CrashHandler
import org.lansaza.config.BuildEnv
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.extensions.getLauncherPackageName
import org.lansaza.lib.serialization.JsonSerializer2

/**
 * Collect information for debug reports
 */
object AppDebugInfo: CrashHandler() {
    override fun collectExtras(context: Context): MutableMap<String, String> {
        return hashMapOf<String, String>().also {
            it["launcher"] = launcherInfo(context)
            // Config entries are added after the launcher key, so a read or parse failure in the
            // config leaves the launcher entry in the map.
            loadConfigInfo(context, it)
        }
    }

    private fun loadConfigInfo(context: Context, map: HashMap<String, String>) {
        try {
            JsonSerializer2.fromJson(
                LocalConfigProvider.readConfig(context),
                JsonObject::class.java)
                ?.also { config ->
                    config.entrySet()
                        ?.forEach { map["config/${it.key}"] = it.value.toString() }
                }
        } catch (e: Exception) {
            map["config"] = "Unknown: ${e.message}"
        }
    }

    private fun launcherInfo(context: Context): String {
        return try {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            val launcher = context.getLauncherPackageName()
            if (!launcher.isNullOrEmpty()) {
                "%s (v%s)".format(launcher, PackageUtils.getVersionName(context, launcher))
            } else {
                "Unable to get launcher info"
            }
        } catch (e: Exception) {
            "Unknown: ${e.message}"
        }
    }

    fun sendReport(context: Context) {
        // The first flag is true only in release builds, and the other two are true only in debug
        // builds.
        super.init(context, !BuildEnv.isDebug(), BuildEnv.isDebug(), BuildEnv.isDebug())
    }
}
