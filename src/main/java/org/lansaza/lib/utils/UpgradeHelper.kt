/*
 * Brings stored settings forward when the app's version code is newer than the release recorded in
 * KConfig. upgradeIfNeeded compares the two versions, runs upgradeSettings from the old release,
 * saves the new release, then asks the notification broker to refresh. Each step in
 * upgradeSettings runs when the old release is at or below its threshold, so a old enough install
 * gets all three steps. The last step hands migrateFaveFormulas to i_2; that method merges an
 * older faves file into the app-private editor directory, matching entries by description.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import d.b.h.b_2
import d.b.i_2
import java.io.File
import java.util.concurrent.Callable
import org.apache.commons.lang3.StringUtils
import org.lansaza.config.ThemeConfig
import org.lansaza.lib.KConfig
import org.lansaza.lib.KEnv
import org.lansaza.lib.KLog
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.KBrokerManager
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.options.Theme

object UpgradeHelper {
    private val TAG = KLog.makeLogTag(UpgradeHelper::class.java)

    @JvmStatic
    fun upgradeIfNeeded(context: Context) {
        val config: KConfig = KConfig.getInstance(context)
        val fromVer: Int = config.getUpgradeRelease()
        val toVer: Int = KEnv.getAppVersionCode(context)
        // A stored release below 1 skips upgrading and stays as it is. Example: going from
        // 335000000 to 342000000 runs the 339000000 and 341000000 steps but not the 332000000 one.
        if (1 <= fromVer && toVer > fromVer) {
            KLog.i(TAG, "Upgrading from %d to %d", Integer.valueOf(fromVer), Integer.valueOf(toVer))
            upgradeSettings(context, fromVer)
            // The new release is saved only after upgradeSettings returns, so an exception there
            // leaves the old release stored and the upgrade runs again on the next call.
            config.setUpgradeRelease(toVer)
            // A failed refresh is only logged, because the new release is already saved. A broker
            // of another type would throw ClassCastException, which is also caught here.
            try {
                (KBrokerManager.getInstance(context).getBroker(
                    BrokerType.NOTIFICATION) as NotificationBroker).refresh()
            } catch (ex: Exception) {
                KLog.w(TAG, "Unable to reconnect notification manager: " + ex.message)
            }
        }
    }

    @JvmStatic
    fun upgradeInBackground(context: Context) {
        // Wraps the migration in a Callable and passes it through i_2.a, b and a. The caller gets
        // no result, and migrateFaveFormulas catches its own errors.
        i_2.a(
            Callable {
                migrateFaveFormulas(context)
            })
            .b(b_2.b())
            .a()
    }

    private fun migrateFaveFormulas(context: Context) {
        try {
            val oldFile = File(KEnv.getPublicDir(null), "faves.json")
            val newFile = File(context.getDir("editor", 0), "fave_formulas.json")
            var updated = false
            // Nothing happens when there is no old file. When there is no new file, the whole old
            // file is copied over, with overwriting allowed.
            if (oldFile.exists()) {
                if (newFile.exists()) {
                    val gson: Gson = GsonBuilder().d().c().create()
                    val oldData: JsonArray =
                        gson.fromJson(oldFile.readText(), JsonArray::class.java)
                    val newData: JsonArray = gson.fromJson(newFile.readText(), JsonArray::class.java)
                    val existing: MutableList<String?> =
                        ArrayList<String?>()
                    // Entries match on their description field alone. Example: old descriptions A
                    // and B against new A append only B. The file is rewritten only when something
                    // was appended.
                    for (el: JsonElement in newData) {
                        val desc: JsonElement = el.asJsonObject.get("description")
                        existing.add(desc.r())
                    }
                    for (el: JsonElement in oldData) {
                        val desc: JsonElement = el.asJsonObject.get("description")
                        if (!existing.contains(desc.r())) {
                            KLog.i(TAG, "Importing fave $el")
                            newData.add(el)
                            updated = true
                        }
                    }
                    if (updated) {
                        newFile.writeText(gson.toJson(newData))
                    }
                } else {
                    oldFile.copyTo(newFile, true)
                }
            }
        } catch (ex: Exception) {
            KLog.i(TAG, "Unable to move old fave formulas", ex)
        }
    }

    fun upgradeSettings(context: Context, oldVer: Int) {
        // Copies each preview toggle set to true into the editor prefs under a new key with a
        // preview_ prefix. Toggles that are false or missing add nothing, and the preview prefs
        // are not changed.
        if (oldVer <= 332000000) {
            val previewPrefs: SharedPreferences =
                context.getSharedPreferences("preview", 0)
            val setPrefs: SharedPreferences.Editor = context.getSharedPreferences("editor", 0).edit()
            if (previewPrefs.contains("toggle_lock")) {
                if (previewPrefs.getBoolean("toggle_lock", false)) {
                    setPrefs.putBoolean("preview_toggle_lock", true)
                }
            }
            if (previewPrefs.contains("toggle_zoom")) {
                if (previewPrefs.getBoolean("toggle_zoom", false)) {
                    setPrefs.putBoolean("preview_toggle_auto_zoom", true)
                }
            }
            if (previewPrefs.contains("toggle_hide")) {
                if (previewPrefs.getBoolean("toggle_hide", false)) {
                    setPrefs.putBoolean("preview_toggle_hide_unselected", true)
                }
            }
            if (previewPrefs.contains("toggle_rotate")) {
                if (previewPrefs.getBoolean("toggle_rotate", false)) {
                    setPrefs.putBoolean("preview_toggle_rotate", true)
                }
            }
            if (previewPrefs.contains("toggle_gyro")) {
                if (previewPrefs.getBoolean("toggle_gyro", false)) {
                    setPrefs.putBoolean("preview_toggle_gyro", true)
                }
            }
            setPrefs.apply()
        }
        if (oldVer <= 339000000) {
            val editorPrefs: SharedPreferences =
                context.getSharedPreferences("editor", 0)
            // Only a stored value exactly equal to dark becomes Theme.DARK; null or any other
            // value leaves the theme setting as it was.
            if (StringUtils.equals(editorPrefs.getString("theme", null), "dark")) {
                ThemeConfig.get(context).setValue("settings_theme", Theme.DARK.toString())
            }
        }
        if (oldVer <= 341000000) {
            upgradeInBackground(context)
        }
    }
}
