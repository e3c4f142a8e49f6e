/*
 * Supplies crash-report metadata on top of CrashlyticsHelper. registerCrashHandler passes the app
 * flavor and version to the inherited setup. getExtras builds a string map holding the launcher
 * package and version, the editor or service environment, the billing state, each top-level config
 * entry, and a widget count in the widget environment. The helpers catch their own exceptions, so
 * a failure yields placeholder text or fewer entries.
 */
package org.lansaza.lib.utils

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import org.lansaza.config.BillingConfig
import org.lansaza.lib.KConfig
import org.lansaza.lib.KEnv
import org.lansaza.lib.KEnvType
import org.lansaza.lib.KUpdateFlags
import org.lansaza.lib.firebase.CrashlyticsHelper

object CrashHelper : CrashlyticsHelper() {

    private fun getLauncherInfo(context: Context) = try {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val launcherPackageName = LauncherUtils.getHomeLauncherPackage(context)
        // A missing launcher package yields a fixed message; an exception yields "Unknown:" plus
        // its message.
        if (launcherPackageName.isNullOrEmpty()) {
            "Unable to get launcher info"
        } else {
            String.format("%s (v%s)", launcherPackageName, PackageHelper.getVersionName(context, launcherPackageName!!))
        }
    } catch (e: Exception) {
        "Unknown: ${e.message}"
    }

    private fun getWidgetIds(context: Context): List<Int> {
        val widgetIDList = ArrayList<Int>()
        try {
            val manager = AppWidgetManager.getInstance(context)
            manager
                    .installedProviders
                    .filter { (it?.provider?.packageName ?: "") == (context.packageName) }
                    .forEach {
                        manager.getAppWidgetIds(it.provider).forEach { id -> widgetIDList.add(id) }
                    }
        } catch (e: Exception) {
            // On failure the ids gathered so far are still returned.
            e.printStackTrace()
        }
        return widgetIDList
    }

    override fun getExtras(context: Context): Map<String, String> {
        val result = hashMapOf(
                "launcher" to getLauncherInfo(context),
                "env" to if(KEnv.isEditor(context)) "editor" else "service",
                "pro" to BillingConfig.getInstance(context).isActive().toString()
        )
        // Config entries are written after the fixed keys, so a config key with the same name
        // replaces one; widget_count is written last.
        addConfigSettings(context, result)
        if (KEnv.getEnvType() == KEnvType.WIDGET) {
            result["widget_count"] = getWidgetIds(context).size.toString()
        }
        return result
    }

    fun registerCrashHandler(context: Context) {
        super.setup(context,
                KEnv.getAppFlavor(),
                KEnv.getAppVersion()
        )
    }

    private fun addConfigSettings(context: Context, result: HashMap<String, String>) {
        try {
            val config = KConfig.getInstance(context).dump()
            KEnv.getGson().fromJson(config, JsonObject::class.java)
                    .entrySet()
                    .forEach {
                        if ("settings_preset_flags" == it.key) {
                            // This entry is a JSON object encoded as a string; its flags long goes
                            // through KUpdateFlags, with 0 when absent.
                            val value = KUpdateFlags().add(KEnv.getGson().fromJson(it.value.asString, JsonObject::class.java)?.get("flags")?.asLong ?: 0L).toString()
                            result[it.key] = value
                        } else {
                            // JsonElement.toString gives JSON text, so string values keep their
                            // quotes.
                            val value = it.value.toString()
                            result[it.key] = value
                        }
                    }
        } catch (e: Exception) {
            "Unknown: ${e.message}"
        }
    }

}
