/*
 * Holds the icon picker's composable lambdas as properties of one object, so each lambda is
 * created once and reused wherever it is passed. Most of them wrap a single call: themed title
 * text, the loading and error views, a preview grid, and a settings list. The settings list is
 * built from the two boolean keys of IconPickerSettings. The callbacks given here have empty
 * bodies, and the setting values are constants.
 */
package org.lansaza.lib.iconpicker.icon.ui

import androidx.compose.material.Text
import androidx.compose.material.ck
import androidx.compose.material.dk
import androidx.compose.runtime.Composable
import icongrid.IconGrid
import org.lansaza.feature.icons.IconData
import org.lansaza.lib.iconpicker.icon.data.IconPickerSettings
import org.lansaza.lib.theme.KustomTheme
import resources.AppResources
import strings.stringResource
import unnamed.SettingsItem

internal object ComposableSingletons {
    val scaffoldContent: @Composable (dk) -> Unit = {
        ck.r(it)
    }

    /**
     * The text comes from a string resource and the style from the current KustomTheme.
     */
    val titleText: @Composable () -> Unit = {
        Text(
            text = stringResource(AppResources.string.editor_settings_fonticon_icon),
            style = KustomTheme.current.textStyle,
        )
    }

    val loadingIndicator: @Composable () -> Unit = {
        IconPickerUILoading()
    }

    val errorMessage: @Composable () -> Unit = {
        IconPickerUIError(
            message = "Failed to load icons",
            onRetry = { },
        )
    }

    /**
     * Uses the first value of IconData.iconMap() in its iteration order. first() throws if the map
     * is empty.
     */
    val iconPreview: @Composable () -> Unit = {
        IconGrid.Content(
            iconData = IconData.iconMap().values.first(),
        )
    }

    /**
     * Each item's id is the name of its DataStore key, so an id names the preference it stands
     * for.
     */
    val settingsList: @Composable () -> Unit = {
        val settingsItems =
            listOf(
                SettingsItem(
                    id = IconPickerSettings.showLabelsKey.name,
                    title = AppResources.string.icon_picker_settings_show_labels,
                    icon = AppResources.drawable.ic_label,
                    currentValue = true,
                ),
                SettingsItem(
                    id = IconPickerSettings.compactViewKey.name,
                    title = AppResources.string.icon_picker_settings_compact_view,
                    icon = AppResources.drawable.ic_compact_view,
                    currentValue = false,
                ),
            )

        IconPickerSettingsList(
            settingsItems = settingsItems,
            onSettingChanged = { },
        )
    }
}
