package org.lansaza.app

import android.os.Bundle
import org.lansaza.app.settings.R
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.options.WidgetOrientation
import org.lansaza.lib.options.WidgetSizeMode

/**
 * Widget-specific settings screen, with two enum entries read from the config client.
 */
class WidgetSettingsActivity : BaseSettingsActivity() {

    override val settingsKey: String
        get() = "settings_widget"

    override suspend fun loadAppSettingsEntries(): List<AppSettingsEntry> {
        return listOf(
            AppSettingsEntry("settings_widgetorientation") {
                title = R.string.settings_widgetorientation
                description = R.string.settings_widgetorientation_desc
                value = configClient.getEnum(key, WidgetOrientation::class)
                iconRes = R.drawable.ic_settings_icon_widget_orientation
            },
            AppSettingsEntry("settings_widgetsize") {
                title = R.string.settings_widgetsize
                description = R.string.settings_widgetsize_desc
                value = configClient.getEnum(key, WidgetSizeMode::class)
                iconRes = R.drawable.ic_settings_icon_widget_size_mode
            }
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title reuses the widget preset-variant name string rather than a dedicated settings
        // title.
        setupToolbarTitle(getString(R.string.preset_variant_widget_name))
    }

}
