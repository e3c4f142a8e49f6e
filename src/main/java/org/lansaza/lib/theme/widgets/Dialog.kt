/*
 * Two dialogs styled by the theme. appAlertDialog fills Material's AlertDialog slots from plain
 * strings and leaves out any slot whose string is null. SelectionDialog draws a titled column of
 * radio items inside a bare Dialog. Both read their shape and colors from AppTheme.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import org.lansaza.lib.theme.AppTheme

/**
 * The app's alert dialog: a title, a text and up to two text buttons in the theme's colours.
 */
@Composable
fun appAlertDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    text: String? = null,
    confirmButton: String,
    onConfirmButtonClicked: () -> Unit,
    dismissButton: String? = null,
    onDismissButtonClicked: () -> Unit = onDismissRequest,
) {
    // Each nullable string becomes a slot lambda through let, so a null title, text or
    // dismissButton passes null and that slot is not shown. The dismiss button uses
    // onDismissRequest unless it is given its own handler.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        title = title?.let { { Text(it, style = AppTheme.typography.title) } },
        text = text?.let { { Text(it, style = AppTheme.typography.body) } },
        confirmButton = {
            TextButton(onClick = onConfirmButtonClicked) { Text(confirmButton, color = AppTheme.colors.accent) }
        },
        dismissButton = dismissButton?.let {
            { TextButton(onClick = onDismissButtonClicked) { Text(it, color = AppTheme.colors.textSecondary) } }
        },
        shape = AppTheme.shapes.dialog,
        backgroundColor = AppTheme.colors.surface,
        contentColor = AppTheme.colors.textPrimary,
    )
}

/**
 * A dialog of [options] (value to label) as radio items, the one of [value] checked. Picking one
 * reports its value, then closes the dialog through [onDismiss].
 */
@Composable
fun SelectionDialog(
    title: String,
    options: Map<String, String>,
    value: String,
    onDismiss: () -> Unit,
    onValueChanged: (String) -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = AppTheme.shapes.dialog, color = AppTheme.colors.surface) {
            Column(
                modifier = Modifier.padding(AppTheme.dims.contentPadding),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
            ) {
                Text(title, style = AppTheme.typography.title)
                // Items follow the map's iteration order. An item is checked when its key equals
                // value, so a value that matches no key leaves every item unchecked.
                options.forEach { (key, label) ->
                    RadioListItem(text = label, checked = key == value) {
                        // The new value is reported before onDismiss runs, so the caller has the
                        // choice before the dialog is closed.
                        onValueChanged(key)
                        onDismiss()
                    }
                }
            }
        }
    }
}
