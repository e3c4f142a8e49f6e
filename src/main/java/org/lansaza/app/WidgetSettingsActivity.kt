/*
 * Widget settings screen with two enum-valued rows, orientation and size mode. Each row reads its
 * current value from configProvider and shows a fixed icon, and neither row sets a click callback.
 * The toolbar title is set in onCreate after the base class's onCreate.
 */
package org.lansaza.app

import android.os.Bundle
import org.lansaza.app.settings.R
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.options.WidgetOrientation
import org.lansaza.lib.options.WidgetSizeMode
import org.lansaza.lib.utils.setupToolbar

class WidgetSettingsActivity : BaseSettingsActivity() {

    override val analyticsName: String
        get() = "settings_widget"

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        return listOf(
            AppSettingsEntry.create("settings_widgetorientation") {
                titleRes = R.string.settings_widgetorientation
                textPrefixRes = R.string.settings_widgetorientation_desc
                // getEnum is given the enum class, so the stored value is read back as a
                // WidgetOrientation constant.
                value = configProvider.getEnum(key, WidgetOrientation::class)
                iconDrawableRes = R.drawable.ic_settings_icon_widget_orientation
            },
            AppSettingsEntry.create("settings_widgetsize") {
                titleRes = R.string.settings_widgetsize
                textPrefixRes = R.string.settings_widgetsize_desc
                // Same pattern as the orientation row, read as a WidgetSizeMode constant.
                value = configProvider.getEnum(key, WidgetSizeMode::class)
                iconDrawableRes = R.drawable.ic_settings_icon_widget_size_mode
            }
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.preset_variant_widget_name))
    }

}
