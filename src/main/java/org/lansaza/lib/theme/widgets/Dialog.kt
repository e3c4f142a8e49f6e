package org.lansaza.lib.theme.widgets

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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
