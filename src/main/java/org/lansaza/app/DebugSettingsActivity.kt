package org.lansaza.app

import android.os.Bundle
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import resources.R

/**
 * Screen of debug-only switches. Each entry's key is also the key its current value is read from
 * through configProvider.
 */
class DebugSettingsActivity : BaseSettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.preset_variant_widget_name))
    }

    override val screenName: String
        get() = "settings_widget"

    /**
     * Every entry is a switch, visible unconditionally, and listed in this order. Renaming a key
     * here stops the switch from showing a value already stored under the old key.
     */
    override suspend fun loadSettingEntries(): List<AppSettingsEntry> = listOf(
        AppSettingsEntry.appSettingsEntry("settings_debug_low_memory", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Always free memory"
            summary = "Always consider a low memory situation"
            // The switch starts from whatever configProvider currently holds for this entry's key.
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_always_foreground", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Always foreground"
            summary = "Always run in foreground even when not needed"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_always_intro", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Persistent intro"
            summary = "Always show intro slides regardless of what is stored"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_is_not_pro", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Show as free"
            // Only the label describes ads; this entry just stores a switch value under its key.
            summary = "Show ads and even if pro is there"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_check_license", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Check license"
            summary = "Check pro license on debug builds"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_always_kgeocode", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Online geocoder"
            summary = "Ignore system geocoder use acme one instead"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_no_cache_on_preset_load", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Ignore cache"
            summary = "Ignore cache on preset load"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_always_content_provider", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Always use content provider"
            summary = "Always use content provider not the assets when loading a preset"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_keep_files_after_flow", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Keep files after flow run"
            summary = "Do not delete files after flow run"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_force_playpass_sku", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Play Pass SKU"
            summary = "Force Play Pass SKU on Google in app Validator"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_widget_size", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Debug widget size"
            summary = "Show widget size in debug mode"
            value = configProvider.getValue(key)
            isVisible = true
        },
        AppSettingsEntry.appSettingsEntry("settings_debug_autokill", AppSettingsEntryType.SETTINGS_SWITCH) {
            title = "Auto kill"
            summary = "Kill the app after 5 minutes of inactivity"
            value = configProvider.getValue(key)
            isVisible = true
        },
    )
}
