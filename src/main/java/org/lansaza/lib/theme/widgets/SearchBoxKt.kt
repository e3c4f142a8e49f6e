/*
 * Draws a themed single-line search field. SearchBox sets up a BasicTextField with the theme's
 * rounded shape, colors and input style, and hands its decoration to SearchBoxContent, which lays
 * out a search icon, the hint or typed text, and a clear button. Typing and clearing both report
 * plain strings through the one onValueChange callback. Nothing is stored here, so the caller must
 * turn each string back into a TextFieldValue and pass it in, as SearchBoxPreview does with
 * remembered state.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.R

/**
 * A single line search field: a search icon, the text or its hint (the placeholder, else "Search")
 * while empty, and a clear button once there is text.
 */
@Composable
fun SearchBox(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    onValueChange: (String) -> Unit
) {
    // One shape feeds clip, background and border, so all three follow the same rounded outline.
    val shape = AppTheme.shapes.roundedBox
    // Only value.text reaches the field, so any selection held in value is not passed on.
    BasicTextField(
        value.text,
        onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .testTag("search_box")
            .height(40.dp)
            .clip(shape)
            .background(AppTheme.colors.boxBackground, shape)
            .border(1.dp, AppTheme.colors.boxBorder, shape),
        textStyle = AppTheme.typography.input,
        singleLine = true,
        maxLines = 1,
        cursorBrush = SolidColor(AppTheme.colors.cursor),
        decorationBox = { innerTextField -> SearchBoxContent(value, onValueChange, placeholder, innerTextField) }
    )
}

@Composable
private fun SearchBoxContent(
    value: TextFieldValue,
    onValueChange: (String) -> Unit,
    placeholder: String?,
    innerTextField: @Composable () -> Unit
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            painterResource(R.drawable.ic_action_search),
            stringResource(R.string.action_search),
            Modifier.padding(12.dp, 8.dp, 12.dp, 8.dp).size(24.dp),
            tint = AppTheme.colors.onSurfaceVariant
        )
        // weight(1f) gives this Box all the width left after the search icon and, when it is
        // shown, the clear button.
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // Box stacks its children in order, so the hint is drawn first and the inner text
            // field on top of it. The hint shows only while value equals TextFieldValue("").
            if (value == TextFieldValue("")) {
                Text(
                    placeholder ?: stringResource(R.string.action_search),
                    color = AppTheme.colors.textHint,
                    style = AppTheme.typography.input
                )
            }
            innerTextField()
        }
        // This is the opposite test, so the hint and the clear button never appear together.
        if (value != TextFieldValue("")) {
            IconButton(onClick = { clearText(onValueChange) }) {
                Icon(
                    painterResource(R.drawable.ic_close),
                    "",
                    Modifier.padding(12.dp, 8.dp, 12.dp, 8.dp).size(24.dp),
                    tint = AppTheme.colors.textPrimary
                )
            }
        }
    }
}

/**
 * Clearing goes through the same callback as typing, so the field only empties once the caller
 * passes back an empty value.
 */
private fun clearText(onValueChange: (String) -> Unit) {
    onValueChange("")
}

@Preview(showBackground = false)
@Composable
fun SearchBoxPreview() {
    var value by remember { mutableStateOf(TextFieldValue("Input Text")) }
    SearchBox(value) { value = TextFieldValue(it) }
}

@Preview(showBackground = false)
@Composable
fun SearchBoxPreviewNoInput() {
    // Shows the empty state: the hint is visible, there is no clear button, and input is dropped
    // because the callback ignores it.
    SearchBox(TextFieldValue("")) {}
}
