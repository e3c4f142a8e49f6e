/*
 * Builds the advanced settings screen from two entries. The first is a switch tied to
 * DebugSettings.keyAlwaysForeground, and the second is the translation entry for the "settings"
 * section. Entries are produced by the suspend override loadSettingEntries, and the toolbar title
 * is set in onCreate.
 */
package org.lansaza.app

import android.os.Bundle
import org.lansaza.config.DebugSettings
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntry.Companion.createTranslationEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.utils.setupToolbar

/**
 * Advanced settings screen: keep the service in the foreground, and help with translations.
 */
class AdvancedSettingsActivity : BaseSettingsActivity() {

    override val analyticsName = "settings_advanced"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_advanced))
    }

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> = listOf(
        AppSettingsEntry.create(DebugSettings.keyAlwaysForeground, AppSettingsEntryType.SETTINGS_SWITCH) {
            titleRes = R.string.settings_always_foreground
            textPrefixRes = R.string.settings_always_foreground_desc
            // Inside the builder, key is the entry's own key, the one passed to create, so the
            // switch shows the boolean currently stored for it.
            value = configProvider.getBoolean(key)
        },
        createTranslationEntry("settings")
    )
}
