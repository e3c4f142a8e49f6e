package org.lansaza.app

import android.os.Bundle
import org.lansaza.config.WatchConfig
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.extensions.showDialog
import org.lansaza.lib.options.WatchSyncMode

/**
 * A simple [BaseSettingsActivity] subclass.
 */
class WatchSettingsActivity : BaseSettingsActivity() {

    /**
     * Key under which this screen's settings are grouped.
     */
    override fun getSettingsKey() = "settings_watch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityTitle(getString(R.string.preset_variant_watchface_name))
    }


    /**
     * Entries appear in this order: globals sync, data sync, device pairing. Each init callback
     * fills in its entry when the entry is created.
     */
    override suspend fun loadSettingEntries(): List<AppSettingsEntry> = listOf(
        AppSettingsEntry.create(
            key = "settings_sync_globals_mode",
            init = this@WatchSettingsActivity::configureGlobalsSyncEntry
        ),
        AppSettingsEntry.create(
            key = "settings_sync_data_mode",
            init = this@WatchSettingsActivity::configureDataSyncEntry
        ),
        AppSettingsEntry.create(
            key = "settings_pick_devices",
            init = this@WatchSettingsActivity::configurePairingEntry
        )
    )

    private fun configureGlobalsSyncEntry(entry: AppSettingsEntry) {
        entry.titleRes = R.string.settings_watch_globals_sync
        entry.descriptionRes = R.string.settings_watch_globals_sync_desc
        // The enum is read under the entry's own key, so the key string must match the stored
        // setting's name.
        entry.value = configProvider.getEnum(entry.key, WatchSyncMode::class)
        entry.iconRes = R.drawable.ic_web_sync
    }

    private fun configureDataSyncEntry(entry: AppSettingsEntry) {
        entry.titleRes = R.string.settings_watch_data_sync
        entry.descriptionRes = R.string.settings_watch_data_sync_desc
        // Same lookup as the globals entry, under the data-sync key.
        entry.value = configProvider.getEnum(entry.key, WatchSyncMode::class)
        entry.iconRes = R.drawable.ic_folder_sync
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
        entry.descriptionRes = R.string.settings_watch_pairing_desc
        entry.summary = summary
        entry.iconRes = R.drawable.ic_watch_import
        entry.onClick = this@WatchSettingsActivity::showWatchClientDialog
    }

    private fun showWatchClientDialog(entry: AppSettingsEntry) {
        // The dialog is identified only by this string tag.
        this.showDialog("org.lansaza.DIALOG_WATCH_CLIENT")
    }

}
