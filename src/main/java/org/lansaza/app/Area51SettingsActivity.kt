package org.lansaza.app

import android.os.Bundle
import cc.R
import org.lansaza.config.BuildEnv
import org.lansaza.config.ExperimentalSettings
import org.lansaza.config.variants.BuildVariant
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType

/**
 * Experimental switches. Disabling the section here also clears the debug overlay.
 */
class Area51SettingsActivity : BaseSettingsActivity() {

    companion object {

        /**
         * This value is stored through ExperimentalSettings, not through configProvider like the
         * other switches.
         */
        private const val DEBUG_OVERLAY_KEY = "area51_debug_overlay"

    }

    override fun getSettingsKey(): String = "settings_area51"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_area51))
    }

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        val activity = this;
        return listOf(
            AppSettingsEntry.appSettingsEntry(DEBUG_OVERLAY_KEY, AppSettingsEntryType.SETTINGS_SWITCH) {
                titleRes = R.string.settings_area51_debug_overlay
                descriptionRes = R.string.settings_area51_debug_overlay_desc
                value = ExperimentalSettings.isDebugOverlayEnabled(activity)
                checkable = true
                // The overlay switch can be changed only in the full variant.
                enabled = BuildEnv.variant() == BuildVariant.full

                // Any value other than "true", including null-like text, turns the overlay off.
                onValueChange = {
                    val enabled = it == "true"
                    ExperimentalSettings.setDebugOverlay(activity, enabled)
                    false
                }
            },
            AppSettingsEntry.appSettingsEntry("settings_always_foreground", AppSettingsEntryType.SETTINGS_SWITCH) {
                titleRes = R.string.settings_area51_force_foreground
                descriptionRes = R.string.settings_area51_force_foreground_desc
                // These switches have no handler of their own. They show the boolean stored under
                // their key.
                value = configProvider.getBoolean(key)
                checkable = true
            },
            AppSettingsEntry.appSettingsEntry("settings_debug_keep_files_after_flow", AppSettingsEntryType.SETTINGS_SWITCH) {
                titleRes = R.string.settings_area51_keep_flow_files
                descriptionRes = R.string.settings_area51_keep_flow_files_desc
                value = configProvider.getBoolean(key)
                checkable = true
            },
            AppSettingsEntry.appSettingsEntry {
                titleRes = R.string.settings_area51_disable
                checkable = true
                // Turning off experimental mode also turns off the overlay, so it does not remain
                // after this screen closes.
                onClick = {
                    ExperimentalSettings.setExperimentalMode(activity, false)
                    ExperimentalSettings.setDebugOverlay(activity, false)

                    finish()
                }

            }
        )
    }

}
