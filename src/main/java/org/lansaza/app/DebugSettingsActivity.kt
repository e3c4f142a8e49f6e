/*
 * Builds a debug settings screen made only of on/off switches. The suspend loadSettingEntries
 * returns a fixed list of entries, each created by AppSettingsEntry.create from a key and the
 * SETTINGS_SWITCH type. Inside each builder block, key is that same string, so
 * configProvider.getBoolean(key) fills the switch with the value stored under its own key. The
 * toolbar title and the analytics name are set separately from the entries.
 */
package org.lansaza.app

import android.os.Bundle
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.utils.setupToolbar
import resources.R

class DebugSettingsActivity : BaseSettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base class's onCreate runs first, so the activity is set up before the toolbar is
        // configured.
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.preset_variant_widget_name))
    }

    /**
     * Read through a getter, so the same constant string is returned on every access.
     */
    override val analyticsName: String
        get() = "settings_widget"

    /**
     * Every entry follows one pattern: a key, a title, a description in textPrefix, a value read
     * from configProvider under that key, and visible set to true. To add a switch, give it a new
     * key, because a repeated key would read and show the value stored for the earlier switch.
     */
    override suspend fun loadSettingEntries(): List<AppSettingsEntry> = listOf(
        AppSettingsEntry.create("settings_debug_low_memory", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Always free memory"
            textPrefix = "Always consider a low memory situation"
            // The value is read when the list is built, so the switch shows whatever is stored for
            // this key at that moment.
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_always_foreground", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Always foreground"
            textPrefix = "Always run in foreground even when not needed"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_always_intro", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Persistent intro"
            textPrefix = "Always show intro slides regardless of what is stored"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_is_not_pro", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Show as free"
            textPrefix = "Show ads and even if pro is there"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_check_license", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Check license"
            textPrefix = "Check pro license on debug builds"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_always_kgeocode", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Online geocoder"
            // The description is shown as written and is not read by any code here.
            textPrefix = "Ignore system geocoder use acme one instead"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_no_cache_on_preset_load", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Ignore cache"
            textPrefix = "Ignore cache on preset load"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_always_content_provider", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Always use content provider"
            textPrefix = "Always use content provider not the assets when loading a preset"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_keep_files_after_flow", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Keep files after flow run"
            textPrefix = "Do not delete files after flow run"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_force_playpass_sku", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Play Pass SKU"
            textPrefix = "Force Play Pass SKU on Google in app Validator"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_widget_size", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Debug widget size"
            textPrefix = "Show widget size in debug mode"
            value = configProvider.getBoolean(key)
            visible = true
        },
        AppSettingsEntry.create("settings_debug_autokill", AppSettingsEntryType.SETTINGS_SWITCH) {
            titleString = "Auto kill"
            // The five-minute figure appears only in the description text; no timer is set in this
            // file.
            textPrefix = "Kill the app after 5 minutes of inactivity"
            value = configProvider.getBoolean(key)
            visible = true
        },
    )
}
