package org.lansaza.lib.floweditor.ui

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import java.util.Locale
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.KustomCard
import params.Param
import preview.PreviewActionState
import preview.PreviewParams
import resources.R

@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI", uiMode = UI_MODE_NIGHT_YES)
fun PreviewHomeScreen() {
    AppTheme {
        HomeScreenPreviewContent()
    }
}

// Play button shown in the task list header while the flow has actions
@Composable
private fun RowScope.taskListHeader(
    state: EditorState,
    onEvent: (FlowEditorEvent) -> Unit,
) {
    // With no actions there is nothing to play, so the whole header, click target included, is
    // left out.
    if (state.flow.actions.isNotEmpty()) {
        Row(
            modifier =
            Modifier.clickable {
                onEvent(FlowEditorEvent.PlayClick)
            },
            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(id = R.string.flow_test),
                color = KustomTheme.colors.primary,
                style = KustomTheme.typography.label,
            )
            Icon(
                painter = painterResource(id = R.drawable.ic_play),
                contentDescription = "",
                tint = KustomTheme.colors.primary,
            )
        }
    }
}

@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI No Trigger", uiMode = UI_MODE_NIGHT_YES)
fun PreviewNoTriggerHomeScreen() {
    AppTheme {
        NoTriggerHomeScreenPreviewContent()
    }
}

/**
 * Lazy list key for an action. Ids must be unique within the flow so that item state follows its
 * action when the list is reordered or an item is removed.
 */
private fun actionKey(item: RenderFlowAction): Any = item.id

@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI No Action", uiMode = UI_MODE_NIGHT_YES)
fun PreviewNoActionHomeScreen() {
    AppTheme {
        NoActionHomeScreenPreviewContent()
    }
}

@ExperimentalMaterialApi
@Composable
private fun taskListEntry(
    task: RenderFlowTask,
    enabled: Boolean,
    onEvent: (FlowEditorEvent) -> Unit,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Comma separated "name: value" list of the task parameters, first letter capitalized
    val taskLabel =
        remember(task) {
            task.type.params
                .joinToString(", ") {
                    formatParamLabel(context, task, it)
                }
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        }
    KustomCard(
        modifier =
        Modifier
            .padding(horizontal = KustomTheme.dimens.horizontalPadding)
            .clickable {
                onTaskClick(onEvent, task)
            },
        contentAlignment = Alignment.Companion.o(),
        elevation = 0.dp,
        backgroundColor = KustomTheme.colors.surface,
        borderWidth = 0.dp,
        cornerRadius = 8.dp,
    ) {
        taskEntryContent(enabled, contentModifier, task, modifier, taskLabel)
    }
}

private fun formatParamLabel(
    context: Context,
    task: RenderFlowTask,
    param: Param,
): CharSequence {
    // Each name is lowercased so that the single capital letter added to the joined label is the
    // only one, whatever the casing of the string resource.
    val name = context.getString(param.labelRes).lowercase(Locale.ROOT)
    task.params
    return name + ": " + task.getParamString(param.id, null)
}

@Composable
private fun LazyItemScope.addActionItem(onEvent: (FlowEditorEvent) -> Unit) {
    FlowEditorUIButton(
        stringResource(id = R.string.flow_edit_add_action),
        onClick = { onEvent(FlowEditorEvent.AddAction(RenderFlowAction.Companion.empty())) },
    )
}

@ExperimentalMaterialApi
@Composable
@Preview(name = "Play State", uiMode = UI_MODE_NIGHT_YES)
fun PreviewPlayState() {
    val action1 =
        RenderFlowAction.Builder(
            type = RenderFlowActionType.A_DELAY,
        ).build()
    val action2 =
        RenderFlowAction.Builder(
            type = RenderFlowActionType.A_GLOBAL,
        ).build()

    // Log states are keyed by action id, matching the keys used for the list items. The long
    // multi-line message shows how entries are cut and wrapped.
    val previewState =
        PreviewParams(
            mapOf(
                action1.id to
                        PreviewActionState(false)
                            .log(4, "An info message")
                            .log(4, "Another message")
                            .log(4, "Last message"),
                action2.id to
                        PreviewActionState(true)
                            .log(
                                4,
                                "A very long message\nThat has multiple lines\nAnd as such should be cut\nAt some point this line should also wrap because is veryvery very very vey long, ends here\nYou should not see this",
                            )
                            .log(6, "Error message"),
            ),
        )

    AppTheme {
        PlayStatePreviewContent(action1, action2, previewState)
    }
}
