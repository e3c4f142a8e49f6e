/*
 * Shows the experimental settings screen with three switches and a row that turns experimental
 * mode off. The debug overlay switch reads and writes its state through ExperimentalSettings, and
 * its shouldStoreValue callback always returns false. The other two switches read their state from
 * configProvider under their own keys. The disable row clears both experimental mode and the
 * overlay, then closes the screen.
 */
package org.lansaza.app

import android.os.Bundle
import cc.R
import org.lansaza.config.BuildEnv
import org.lansaza.config.ExperimentalSettings
import org.lansaza.config.variants.AppVariant
import org.lansaza.lib.utils.setupToolbar
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType

class Area51SettingsActivity : BaseSettingsActivity() {

    companion object {

        /**
         * The overlay switch's state comes from ExperimentalSettings, not from configProvider
         * under this key.
         */
        private const val DEBUG_OVERLAY_KEY = "area51_debug_overlay"

    }

    override val analyticsName = "settings_area51"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_area51))
    }

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        // Captured for the same reason as on the main settings screen: inside each create block
        // the receiver is the entry, not the activity.
        val activity = this;
        return listOf(
            AppSettingsEntry.create(DEBUG_OVERLAY_KEY, AppSettingsEntryType.SETTINGS_SWITCH) {
                titleRes = R.string.settings_area51_debug_overlay
                textPrefixRes = R.string.settings_area51_debug_overlay_desc
                value = ExperimentalSettings.isDebugOverlayEnabled(activity)
                // The overlay switch is enabled only for the klwp variant.
                entryEnabled = BuildEnv.variant() == AppVariant.klwpVariant

                // The new value arrives as a string. Only the exact text "true" turns the overlay
                // on; any other value turns it off.
                shouldStoreValue = {
                    val enabled = it == "true"
                    ExperimentalSettings.setDebugOverlay(activity, enabled)
                    false
                }
            },
            AppSettingsEntry.create("settings_always_foreground", AppSettingsEntryType.SETTINGS_SWITCH) {
                titleRes = R.string.settings_area51_force_foreground
                textPrefixRes = R.string.settings_area51_force_foreground_desc
                // These switches read their value with configProvider.getBoolean under the entry's
                // own key, so changing a key string changes which stored value is read.
                value = configProvider.getBoolean(key)
            },
            AppSettingsEntry.create("settings_debug_keep_files_after_flow", AppSettingsEntryType.SETTINGS_SWITCH) {
                titleRes = R.string.settings_area51_keep_flow_files
                textPrefixRes = R.string.settings_area51_keep_flow_files_desc
                value = configProvider.getBoolean(key)
            },
            AppSettingsEntry.create {
                titleRes = R.string.settings_area51_disable
                // Both flags are cleared before finish() closes the screen. The overlay is turned
                // off explicitly, not just experimental mode.
                clickCallback = {
                    ExperimentalSettings.setExperimentalMode(activity, false)
                    ExperimentalSettings.setDebugOverlay(activity, false)

                    finish()
                }

            }
        )
    }

}
