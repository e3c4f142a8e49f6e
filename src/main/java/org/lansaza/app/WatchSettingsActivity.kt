package org.lansaza.app

import android.os.Bundle
import org.lansaza.config.WatchConfig
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import android.content.Intent
import org.lansaza.lib.extensions.startActivitySafely
import org.lansaza.lib.utils.setupToolbar
import org.lansaza.lib.options.WatchSyncMode

/**
 * A simple [BaseSettingsActivity] subclass.
 */
class WatchSettingsActivity : BaseSettingsActivity() {

    /**
     * Key under which this screen's settings are grouped.
     */
    override val analyticsName = "settings_watch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.preset_variant_watchface_name))
    }


    /**
     * Entries appear in this order: globals sync, data sync, device pairing. Each init callback
     * fills in its entry when the entry is created.
     */
    override suspend fun loadSettingEntries(): List<AppSettingsEntry> = listOf(
        AppSettingsEntry.create(
            key = "settings_sync_globals_mode",
            configure = this@WatchSettingsActivity::configureGlobalsSyncEntry
        ),
        AppSettingsEntry.create(
            key = "settings_sync_data_mode",
            configure = this@WatchSettingsActivity::configureDataSyncEntry
        ),
        AppSettingsEntry.create(
            key = "settings_pick_devices",
            configure = this@WatchSettingsActivity::configurePairingEntry
        )
    )

    private fun configureGlobalsSyncEntry(entry: AppSettingsEntry) {
        entry.titleRes = R.string.settings_watch_globals_sync
        entry.textPrefixRes = R.string.settings_watch_globals_sync_desc
        // The enum is read under the entry's own key, so the key string must match the stored
        // setting's name.
        entry.value = configProvider.getEnum(entry.key, WatchSyncMode::class)
        entry.iconDrawableRes = R.drawable.ic_web_sync
    }

    private fun configureDataSyncEntry(entry: AppSettingsEntry) {
        entry.titleRes = R.string.settings_watch_data_sync
        entry.textPrefixRes = R.string.settings_watch_data_sync_desc
        // Same lookup as the globals entry, under the data-sync key.
        entry.value = configProvider.getEnum(entry.key, WatchSyncMode::class)
        entry.iconDrawableRes = R.drawable.ic_folder_sync
    }

    private fun configurePairingEntry(entry: AppSettingsEntry) {
        val pendingNodes = WatchConfig.get(this).pairedDevices
        // Each paired-device value is split on commas and only the first field is shown. For
        // example, values "A,1" and "B,2" give "A, B". An empty map shows the "none" string.
        val summary = pendingNodes.takeUnless { it.isEmpty() }?.let { nodes ->
            nodes.values.mapNotNull { value ->
                value.split(",").firstOrNull()
            }.joinToString(", ")
        } ?: getString(R.string.action_none)
        entry.titleRes = R.string.settings_watch_pairing
        entry.textPrefixRes = R.string.settings_watch_pairing_desc
        entry.textSuffix = summary
        entry.iconDrawableRes = R.drawable.ic_watch_import
        entry.clickCallback = this@WatchSettingsActivity::showWatchClientDialog
    }

    private fun showWatchClientDialog(entry: AppSettingsEntry) {
        // The dialog is identified only by this string tag.
        startActivitySafely(Intent("org.lansaza.DIALOG_WATCH_CLIENT"))
    }

}
