/*
 * Supplies extra key-value pairs to the inherited CrashHandler. collectExtras fills a fresh map
 * with a launcher line and one entry for each top-level key of the local config. reportDiagnostics
 * passes flags that depend on the debug build setting to the inherited init.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import crashreport.CrashHandler
import org.lansaza.config.BuildEnv
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.extensions.getLauncherPackageName
import org.lansaza.lib.extensions.getVersionName
import org.lansaza.lib.serialization.JsonSerializer2

object DiagnosticsInfoProvider : CrashHandler() {

    private fun addConfigEntries(context: Context, map: HashMap<String, String>) {
        try {
            JsonSerializer2.fromJson(LocalConfigProvider.readConfig(context), JsonObject::class.java)?.let { result ->
                result.entrySet()?.forEach {
                    // Values are Gson's JSON text, so a string value is stored with its quotes.
                    map["config/${it.key}"] = it.value.toString()
                }
            }
        } catch (e: Exception) {
            // A read or parse failure adds this single key; any config entries written before the
            // failure stay in the map.
            map["config"] = "Unknown: ${e.message}"
        }
    }

    private fun getLauncherInfo(context: Context) = try {
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        // A null or empty package name falls through to the fallback text. Otherwise the result is
        // the package followed by its version, e.g. "pkg (v2.1)".
        context.getLauncherPackageName()?.takeIf { it.isNotEmpty() }
            ?.let {
                "$it (v${context.getVersionName(it)})"
            } ?: "Unable to get launcher info"
    } catch (e: Exception) {
        "Unknown: ${e.message}"
    }

    override fun collectExtras(context: Context): Map<String, String> {
        val map = hashMapOf<String, String>()
        map["launcher"] = getLauncherInfo(context)
        addConfigEntries(context, map)
        return map
    }

    fun reportDiagnostics(context: Context) {
        super.init(context, !BuildEnv.isDebug(), BuildEnv.isDebug(), BuildEnv.isDebug())
    }

}
