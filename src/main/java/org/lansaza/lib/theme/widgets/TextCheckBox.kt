/*
 * Shows a full-width row with a label at the start and a Switch at the end, plus a night-mode
 * preview of it in the app theme. The row keeps no state of its own. The Switch shows the checked
 * value passed in and only reports taps through onCheckedChange. The caller must store the new
 * value so the row recomposes, as the preview does with a remembered mutable state.
 */
package org.lansaza.lib.theme.widgets

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.ThemeValues

@Composable
fun TextCheckBox(
    text: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(ThemeValues.dimens.normalPadding)
    ) {
        Text(
            text = text,
            style = ThemeValues.typography.textSecondary
        )
        // The weighted spacer takes up all the width left after the label and the switch, which
        // pushes the Switch to the right edge. spacedBy still adds normalPadding on each side of
        // the spacer.
        Spacer(
            Modifier
                .fillMaxWidth()
                .weight(1f)
        )
        Switch(
            checked = checked,
            onCheckedChange = { checked ->
                onCheckedChange(checked)
            }
        )
    }
}

@ExperimentalMaterialApi
@Preview(name = "Param Checkbox", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewTextCheckbox() {
    AppTheme {
        // remember keeps this state across recompositions. Without it, checked would reset to
        // false on each recomposition and the preview switch could never stay on.
        var checked by remember {
            mutableStateOf(false)
        }
        TextCheckBox("Wallpaper Tap Action", checked) { checked = it }
    }
}
