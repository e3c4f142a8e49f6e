package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.lansaza.lib.extensions.toGlobalName
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.ActionButton
import org.lansaza.lib.theme.widgets.IconTextButton
import org.lansaza.lib.theme.widgets.SelectorButton
import org.lansaza.lib.theme.widgets.TextCheckBox
import org.lansaza.lib.theme.widgets.TextInputField
import org.lansaza.lib.theme.widgets.dangerButtonColors
import org.lansaza.lib.theme.widgets.primaryButtonColors
import org.lansaza.lib.theme.widgets.secondaryButtonColors
import resources.R
import taskparams.ParamType

// Bottom sheet that edits the parameters of the task currently selected in the flow editor.
@Composable
fun FlowTaskEditorUIBottomSheet(
    uiState: EditorState,
    flowUIEventHandler: (FlowEditorEvent) -> Unit,
) {
    val flowState = uiState.editingTask()?.flowState()
    // One requester is shared by every labeled input and by the first visible plain input, and the
    // effect at the end of the sheet requests focus on it.
    val focusRequester = remember { FocusRequester() }
    // Nothing is drawn while no task is being edited, so every line below can rely on a non-null
    // flow state.
    if (flowState != null) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = KustomTheme.dimens.horizontalPadding,
                    vertical = KustomTheme.dimens.contentSpacing,
                )
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.contentSpacing),
        ) {
            Row {
                Text(
                    text = stringResource(flowState.spec().info().titleRes()),
                    modifier = Modifier.padding(bottom = KustomTheme.dimens.contentSpacing),
                    style = KustomTheme.typography.title,
                )
                // The weighted spacer takes the spare width, which pushes the delete button to the
                // end of the row.
                Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
                IconTextButton(
                    colors = dangerButtonColors(),
                    painter = painterResource(R.drawable.ic_action_delete),
                    text = stringResource(R.string.action_delete),
                    // Enabled only while no parameter reports an error
                    enabled = flowState.params().all {
                        it.error().isNullOrBlank()
                    },
                    onClick = { selectFlowAction(flowUIEventHandler, flowState) },
                )
            }
            // Each type decides its own visibility from the current flow state. Hidden params are
            // skipped, so the index below counts visible params only.
            flowState.params().filter {
                it.type().visibility()(flowState)
            }.forEachIndexed { index, param ->
                when (val paramType = param.type()) {
                    is ParamType.File -> {
                        documentFileParam(
                            param = param,
                            paramType = paramType,
                        ) { uri ->
                            emitUriChange(flowUIEventHandler, param, uri)
                        }
                    }
                    is ParamType.Option -> {
                        optionParam(
                            param = param,
                            paramType = paramType,
                        ) { emitStringChange(flowUIEventHandler, param, it) }
                    }
                    is ParamType.LabeledInput -> {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.itemSpacing),
                        ) {
                            Text(
                                text = stringResource(param.type().labelRes()),
                                color = KustomTheme.colors.secondaryText,
                                style = KustomTheme.typography.label,
                            )
                            // Labeled inputs get the shared requester whatever their position.
                            TextInputField(
                                value = param.value(),
                                modifier = Modifier.focusRequester(focusRequester),
                                error = param.error(),
                                placeholder = param.hint(),
                                onValueChange = {
                                    emitTextChange(flowUIEventHandler, param, it)
                                },
                            )
                        }
                    }
                    is ParamType.Input -> {
                        // Only the first visible param gets the shared requester, so only that
                        // plain input can take the initial focus.
                        textParam(
                            param = param,
                            paramType = paramType,
                            focusRequester =
                                focusRequester.takeIf { index == 0 },
                        ) {
                            emitValueChange(flowUIEventHandler, param, it)
                        }
                    }
                    is ParamType.Toggle -> {
                        TextCheckBox(
                            text = stringResource(param.type().labelRes()),
                            modifier = Modifier.fillMaxWidth(),
                            onValuesChange = {
                                emitBooleanChange(flowUIEventHandler, param, it)
                            },
                            checked = param.value().toBoolean(),
                        )
                    }
                    is ParamType.Global -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.itemSpacing),
                        ) {
                            Text(
                                text = stringResource(R.string.editor_common_action_global),
                                style = KustomTheme.typography.body,
                            )
                            // Same spacer pattern: it pushes the selector button to the end of the
                            // row.
                            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
                            SelectorButton(
                                text = param.value().toGlobalName() ?: stringResource(R.string.action_not_selected),
                                onClick = {
                                    emitGlobalsEvent(flowUIEventHandler, param, uiState)
                                },
                            )
                        }
                    }
                }
            }
            // This tests the full param list, not the visible one, so the message appears only for
            // a task with no params at all.
            if (flowState.params().isEmpty()) {
                Text(
                    text = stringResource(R.string.flow_edit_no_param),
                    modifier = Modifier.padding(vertical = KustomTheme.dimens.itemSpacing),
                    style = KustomTheme.typography.caption,
                )
            }
            Row(
                modifier = Modifier.padding(top = KustomTheme.dimens.itemSpacing),
                horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.itemSpacing),
            ) {
                // Enabled only while no param reports an error, the same rule as the delete
                // button.
                ActionButton(
                    colors = primaryButtonColors(),
                    modifier = Modifier.weight(0.5f),
                    enabled = flowState.params().all { it.error().isNullOrBlank() },
                    onClick = { emitCloseEvent(flowUIEventHandler) },
                ) {
                    Text(text = stringResource(R.string.action_cancel))
                }
                // With no params there is nothing to confirm, so only the first button is shown.
                if (flowState.params().isNotEmpty()) {
                    ActionButton(
                        colors = secondaryButtonColors(),
                        modifier = Modifier.weight(0.5f),
                        onClick = {
                            emitFlowEvent(flowUIEventHandler, flowState)
                        },
                    ) {
                        Text(text = stringResource(R.string.action_ok))
                    }
                }
            }
            // Focus the first text input when the task is opened
            if (
                flowState.params().any { it.type() is ParamType.LabeledInput } ||
                flowState.params().firstOrNull()?.type() is ParamType.Input
            ) {
                // The effect is keyed by the task spec id. It runs once per opened task, not on
                // every recomposition, and runs again when another task is opened. It runs after
                // composition, so the field holding the requester is already in place.
                LaunchedEffect(key1 = flowState.spec().id) {
                    focusRequester.requestFocus()
                }
            }
        }
    }
}
