package org.lansaza.lib.floweditor.ui

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import flowlog.ActionDescriptor
import metadata.AppMetadata
import org.lansaza.lib.render.flows.FlowState
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.defaultColors
import res.R

@Composable
private fun ActionState(
    action: ActionDescriptor,
    modifier: Modifier = Modifier,
    previewItems: Int = 5,
) {
    Column(
        modifier = modifier,
    ) {
        // Only the first previewItems entries (5 by default) are shown. With no entries, only the
        // optional footer is drawn.
        action.entries().take(previewItems).forEach { log ->
            val isWarning = log.level() > 4
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Level 5 is shown as a warning, level 6 as an error
                Text(
                    text = when (log.level()) {
                        6 -> "E"
                        5 -> "W"
                        else -> "I"
                    },
                    style = AppTheme.typography.body,
                    color = if (isWarning) {
                        // Both W (level 5) and E (level 6) entries take this colour; every level
                        // of 4 or below uses the default colour.
                        AppTheme.colors.infoColor
                    } else {
                        AppTheme.colors.defaultColor
                    },
                )
                // The weight lets the message take the width left after the level letter. Messages
                // longer than 15 lines are cut off with an ellipsis.
                Text(
                    text = log.message(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    style = AppTheme.typography.body,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 15,
                    color = AppTheme.colors.primaryColor,
                )
            }
        }
        // The spinner follows the entries and appears only when showFooter() is true.
        if (action.showFooter()) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .size(12.dp),
                color = AppTheme.colors.accentColor,
                strokeWidth = 2.dp,
            )
        }
    }
}

private fun selectFlowAction(
    onEvent: (FlowEditorEvent) -> Unit,
    action: FlowState,
) {
    // The selection is identified by the entry id, not by the FlowState object.
    onEvent(FlowEditorEvent.SelectAction(action.entry.id))
}

private fun emitUriChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: Uri,
) {
    // The Uri is sent in string form, keyed by the property's flow id like the other field
    // changes.
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value.toString(),
        ),
    )
}

@Composable
private fun AddFirstTaskButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    AppButton(
        onClick = { onClick() },
        colors = defaultColors(),
        modifier = modifier.fillMaxWidth(),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dimens.itemSpacing),
        ) {
            // The content description is empty because the text beside the icon already labels the
            // button.
            Icon(
                painter = painterResource(R.drawable.ic_add),
                tint = AppTheme.colors.accentColor,
                contentDescription = "",
            )
            Text(
                text = text,
                style = AppTheme.typography.caption,
                color = AppTheme.colors.accentColor,
            )
            // The weighted spacer fills the rest of the full-width button, which keeps the icon
            // and text at its start.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )
        }
    }
}

private fun emitStringChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: String,
) {
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value,
        ),
    )
}

private fun emitTextChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: String,
) {
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value,
        ),
    )
}

private fun emitValueChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: String,
) {
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value,
        ),
    )
}

private fun emitBooleanChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: Boolean,
) {
    // The boolean is sent as "true" or "false", since FieldChanged takes a string value.
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value.toString(),
        ),
    )
}

@Composable
private fun GeneralSettings(
    editorState: EditorState,
    modifier: Modifier = Modifier,
    onEvent: (FlowEditorEvent) -> Unit,
) {
    Column(
        modifier = modifier,
    ) {
        InputTextField(
            label = editorState.flow.name,
            singleLine = false,
            error = if (editorState.flow.name.isBlank()) {
                stringResource(R.string.export_edit_title_validate_error)
            } else {
                null
            },
            onValueChanged = { onNameChanged(editorState, onEvent, it) },
        )
    }
}
