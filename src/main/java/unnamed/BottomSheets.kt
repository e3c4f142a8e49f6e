/*
 * Two stateless composable bottom-sheet bodies share one layout: a themed title above one
 * full-width row per list entry. The first marks one row with a radio button and reports the
 * tapped value and its display text; the second shows an icon, a label and a switch per setting
 * and reports the setting id with the flipped value. Which radio or switch looks active comes only
 * from the caller's arguments, so a tap changes nothing on screen until the caller recomposes with
 * new values. Two previews render each sheet in AppTheme with sample data in dark and light modes.
 */
package unnamed

import android.content.res.Configuration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import nc.R
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme

/**
 * Rows are matched to selected with ==, so equals on T decides the marked row: selected "option2"
 * marks only the second row, a non-null value matching no option marks none, and duplicate values
 * mark every copy. An empty options list shows only the title.
 */
@Composable
fun <T> SingleChoiceBottomSheet(
    title: String,
    options: List<Pair<T, String>>, // Pair of value and display text
    selected: T?,
    onOptionSelected: (T, String) -> Unit,
) {
    Column(
        modifier = Modifier
            .testTag("single_choice_bottom_sheet")
            .fillMaxWidth()
            .padding(KustomTheme.dims.contentPadding)
    ) {
        Text(
            text = title,
            style = KustomTheme.typography.title,
        )

        // Each Pair is split into the value and its display text; the index is used only for the
        // fallback choice when nothing is selected.
        options.forEachIndexed { index, (option, text) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOptionSelected(option, text) }
                    .padding(vertical = KustomTheme.dims.itemPadding),
            ) {
                RadioButton(
                    // Without a selection the first option is shown as selected
                    selected = if (selected != null) selected == option else index == 0,
                    onClick = null // The click is handled by the Row's clickable modifier
                )
                // weight(1f) lets the label take all width left after the radio button, so long
                // texts wrap instead of pushing the row wider.
                Text(
                    text = text,
                    style = KustomTheme.typography.body,
                    color = KustomTheme.colors.onSurface,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = KustomTheme.dims.itemPadding)
                )
            }
        }
    }
}

/**
 * The modifier parameter is applied only to the outer Column. Each setting id is passed to
 * onToggle and also forms the switch's test tag, so two settings sharing an id share a tag.
 */
@Composable
fun ToggleableSettingsBottomSheet(
    title: String,
    settings: List<ToggleableSetting>,
    modifier: Modifier = Modifier,
    onToggle: (String, Boolean) -> Unit,
    ) {
    Column(
        modifier = modifier
            .testTag("settings_bottom_sheet")
            .fillMaxWidth()
            .padding(KustomTheme.dims.contentPadding)
    ) {
        Text(
            text = title,
            style = KustomTheme.typography.title,
            color = KustomTheme.colors.onSurface,
            modifier = Modifier.padding(top = KustomTheme.dims.itemPadding, bottom = KustomTheme.dims.itemPadding)
        )

        // Rows use half the item padding vertically and centre their children, unlike the
        // single-choice rows.
        settings.forEach { setting ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = KustomTheme.dims.itemPadding / 2),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title string serves both as the icon's content description and as the
                // visible label, so screen readers announce it for the icon too.
                Icon(
                    painter = painterResource(id = setting.iconResId),
                    contentDescription = stringResource(setting.titleResId),
                    tint = KustomTheme.colors.onSurface,
                )
                Text(
                    text = stringResource(setting.titleResId),
                    style = KustomTheme.typography.body,
                    color = KustomTheme.colors.onSurface,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = KustomTheme.dims.itemPadding)
                )
                // The new value is computed from setting.checked rather than taken from the lambda
                // argument. The switch only changes once the caller passes a list with the updated
                // enabled value.
                Switch(
                    checked = setting.checked,
                    onCheckedChange = {
                        onToggle(setting.id, !setting.checked)
                    },
                    modifier = Modifier
                        .testTag("toggleable_setting_switch_${setting.id}")
                        .padding(start = KustomTheme.dims.itemPadding)
                )
            }
        }
    }
}

/**
 * The two annotations render the same composable once per night mode; only the light one draws a
 * background.
 */
@Preview(name = "Single Choice Bottom Sheet (Dark)", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Single Choice Bottom Sheet (Light)", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewSingleChoiceBottomSheet() {
    AppTheme {
        SingleChoiceBottomSheet(
            title = "Select an Option",
            options = listOf(
                "option1" to "Option 1",
                "option2" to "Option 2",
                "option3" to "Option 3"
            ),
            selected = "option2",
            onOptionSelected = { _, _ -> }
        )
    }
}

@Preview(name = "Toggleable Settings (Dark)", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Toggleable Settings (Light)", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewToggleableSettingsBottomSheet() {
    // The sample titles come from the string resources, not from the ids, so the shown labels need
    // not match id names like show_labels.
    val settings = listOf(
        ToggleableSetting(
            id = "show_labels",
            titleResId = R.string.settings_advanced,
            iconResId = R.drawable.ic_label,
            checked = true
        ),
        ToggleableSetting(
            id = "compact_view",
            titleResId = R.string.settings_category_main,
            iconResId = R.drawable.ic_font,
            checked = false
        )
    )

    AppTheme {
        // Because settings is a fixed list and onToggle only prints, tapping a switch in the
        // preview logs the flipped value but the switch stays as it was.
        ToggleableSettingsBottomSheet(
            title = "Appearance",
            settings = settings,
            onToggle = { id, enabled ->
                println("Toggled setting '$id' to '$enabled'")
            }
        )
    }
}
