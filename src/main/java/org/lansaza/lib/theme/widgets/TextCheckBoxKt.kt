/*
 * Draws a full-width row with a text label at the start and a checkbox pushed to the end, styled
 * from KustomTheme by default. The checkbox holds no state of its own. The caller passes checked
 * and must update it from onCheckedChange, as the night-mode preview does with a remembered
 * Boolean.
 */
package org.lansaza.lib.theme.widgets

import android.content.res.Configuration

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Checkbox
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview

import org.lansaza.lib.theme.KustomTheme

@Composable
fun TextCheckBox(
    text: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    style: TextStyle = KustomTheme.typography.body,
    color: Color = KustomTheme.colors.onBackground,
    onCheckedChange: (Boolean) -> Unit,
) {
    // fillMaxWidth is chained after the caller's modifier, so the row spans the available width
    // even when the caller passes none.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            KustomTheme.dims.itemPadding
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            style = style,
            color = color
        )
        // weight(1f) gives the spacer all width left after the text and checkbox are measured,
        // which moves the checkbox to the right edge.
        Spacer(
            modifier = Modifier.fillMaxWidth().weight(1f)
        )
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheckedChange(it) },
            enabled = true
        )
    }
}

@ExperimentalMaterialApi
@Preview(name = "Param Checkbox", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun PreviewTextCheckbox() {
    KustomTheme {
        // remember keeps the Boolean across recompositions, so a tap flips it and the recomposed
        // row shows the new state.
        val textState = remember { mutableStateOf(false) }
        TextCheckBox(
            text = "Text checkbox",
            checked = textState.value,
            onCheckedChange = { textState.value = it }
        )
    }
}
