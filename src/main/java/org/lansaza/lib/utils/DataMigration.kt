/*
 * Runs one-time upgrade steps when the stored last-upgrade release is older than the installed
 * version code. It copies boolean preview toggles to new editor keys, carries a dark theme choice
 * into ThemeSettings, and merges an old favourite-formulas JSON file into the private editor
 * directory. migrateIfNeeded calls migratePreferences, records the new release, and then asks the
 * notification broker to refresh. migratePreferences may start the fave migration, which merges
 * entries by description and then deletes the old file.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.os.Environment
import com.google.gson.JsonArray
import java.io.File
import org.apache.commons.lang3.StringUtils
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.AppLogger
import org.lansaza.lib.AppSettings
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.options.Theme
import org.lansaza.lib.permission.AppPermission
import org.lansaza.lib.serialization.JsonSerializer

object DataMigration {

    private val tag = AppLogger.tagFor(DataMigration::class.java)

    @JvmStatic
    fun migrateIfNeeded(context: Context) {
        val config = AppSettings.getInstance(context)
        val lastUpgradeRelease = config.getLastUpgradeRelease()
        val currentRelease = AppEnvironment.getVersionCode(context)
        // Skips when the stored release is 0, or when it is equal to or newer than the current
        // one; for example, 330000000 to 340000000 runs, but 340000000 to 340000000 does not.
        if (lastUpgradeRelease in 1 until currentRelease) {
            AppLogger.infoFormat(tag, "Upgrading from %d to %d", lastUpgradeRelease, currentRelease)

            migratePreferences(context, lastUpgradeRelease)
            // The release is recorded only after migratePreferences returns, so an exception there
            // leaves the old release stored and the steps run again on the next call.
            config.setLastUpgradeRelease(currentRelease)

            try {
                val nm = BrokerManager.getInstance(context)
                        .getService(BrokerType.NOTIFICATION) as NotificationBroker
                nm.refreshNotifications()
            } catch (e: Exception) {
                // Refresh failures are only logged, because the new release has already been saved
                // at this point.
                AppLogger.warn(tag, "Unable to reconnect notification manager: ${e.message}")
            }
        }

    }

    @JvmStatic
    private fun moveFaveFormulas(context: Context) {
        try {
            val oldFaves = File(AppEnvironment.getPublicDir(null), "faves.json")
            val newFaves = File(context.getDir("editor", Context.MODE_PRIVATE), "fave_formulas.json")
            if (oldFaves.exists()) {
                if (newFaves.exists()) {
                    var changed = false

                    val gson = JsonSerializer.getGson()

                    val oldFormulas: JsonArray = gson.fromJson(
                            oldFaves.readText(),
                            JsonArray::class.java
                    )
                    val newFormulas: JsonArray = gson.fromJson(
                            newFaves.readText(),
                            JsonArray::class.java
                    )

                    // Built once before the loop, so two old entries that share a description
                    // absent here are both appended.
                    val newList = newFormulas.map { it.o().H("description").u() }

                    for (fave in oldFormulas) {
                        if (!newList.contains(fave.o().H("description").u())) {
                            AppLogger.info(tag, "Importing fave $fave")
                            newFormulas.add(fave)
                            changed = true
                        }
                    }

                    if (changed) {
                        val json = gson.toJson(newFormulas)
                        newFaves.writeText(json)
                    }

                } else {
                    // With no existing target, the old file is copied over as it is, and
                    // overwriting is allowed.
                    oldFaves.copyTo(newFaves, true)
                }
                // Reached only when reading, parsing and writing all succeed; any exception skips
                // the delete and keeps the old file.
                oldFaves.delete()
            }
        } catch (ex: Exception) {
            AppLogger.warnWithException(tag, "Unable to move old fave formulas", ex)
        }
    }

    @JvmStatic
    fun migrateFavesInBackground(context: Context) {
        io.reactivex.rxjava3.core.r0_2
                .D0 { runFaveMigration(context) }
                .P1(io.reactivex.rxjava3.schedulers.Schedulers.e())
                .J1()
    }

    private fun runFaveMigration(context: Context) {
        moveFaveFormulas(context)
    }

    fun migratePreferences(context: Context, lastUpgradeRelease: Int) {
        // Each threshold block runs for every release at or below it, so an older install gets
        // both blocks, in order.
        if (lastUpgradeRelease <= 332000000) {
            val quickSettings = context.getSharedPreferences("preview", Context.MODE_PRIVATE)
            val editor = context.getSharedPreferences("editor", Context.MODE_PRIVATE).edit()

            // Only true values are carried over: a false or missing toggle writes nothing, and the
            // old keys are left in place.
            if (quickSettings.contains("toggle_lock")
                    && quickSettings.getBoolean("toggle_lock", false)) {
                editor.putBoolean("preview_toggle_lock", true)
            }

            if (quickSettings.contains("toggle_zoom")
                    && quickSettings.getBoolean("toggle_zoom", false)) {
                editor.putBoolean("preview_toggle_auto_zoom", true)
            }

            if (quickSettings.contains("toggle_hide")
                    && quickSettings.getBoolean("toggle_hide", false)) {
                editor.putBoolean("preview_toggle_hide_unselected", true)
            }

            if (quickSettings.contains("toggle_rotate")
                    && quickSettings.getBoolean("toggle_rotate", false)) {
                editor.putBoolean("preview_toggle_rotate", true)
            }

            if (quickSettings.contains("toggle_gyro")
                    && quickSettings.getBoolean("toggle_gyro", false)) {
                editor.putBoolean("preview_toggle_gyro", true)
            }

            editor.apply()
        }
        if (lastUpgradeRelease <= 339000000) {

            val oldSettings = context.getSharedPreferences("editor", Context.MODE_PRIVATE)

            val oldTheme = oldSettings.getString("theme", null)
            // The comparison is null-safe, so an absent theme or any value other than "dark"
            // leaves ThemeSettings unchanged.
            if (StringUtils.equals(oldTheme, "dark")) {
                ThemeSettings.getInstance(context).set("settings_theme", Theme.DARK.toString())
            }

        }
        // Runs on every call, whatever the release; a missing permission or old file means nothing
        // happens, and any exception is dropped.
        try {
            if (AppPermission.STORAGE.isGranted(context)) {
                val oldFaves = File(Environment.getExternalStorageDirectory(), "Kustom/faves.json")
                if (oldFaves.exists()) {
                    migrateFavesInBackground(context)
                }
            }
        } catch (ex: Exception) {
        }
    }
}
