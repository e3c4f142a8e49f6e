package org.lansaza.lib.floweditor.ui

import android.content.res.Configuration
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerFormula
import org.lansaza.lib.theme.KustomTheme

/**
 * Renders the flow editor with the task picker sheet hidden at first. Every user action reaches
 * the caller only through onEvent, which ignores events by default.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalAnimationApi::class)
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:function-signature")
@Composable
@ExperimentalAnimationApi
fun FlowEditorUIScaffold(
    editorState: EditorState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    onEvent: (FlowEditorEvent) -> Unit = {},
) {
    // The picker sheet wraps the whole Scaffold, so when shown it covers the top bar too. A picked
    // task type is only forwarded as an event, and the sheet never hides itself here.
    ModalBottomSheetLayout(
        sheetState = sheetState,
        sheetContent = {
            FlowTaskPickerUIBottomSheet(
                editorState = editorState,
                onTaskTypeSelected = { taskTypeString ->
                    onEvent(FlowEditorEvent.TaskTypeSelected(taskTypeString))
                },
            )
        },
    ) {
        Scaffold(
            scaffoldState = scaffoldState,
            topBar = {
                flowEditorTopBar(
                    modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                    editorState = editorState,
                    onEvent = onEvent,
                )
            },
            snackbarHost = { SnackbarHost(it) },
            content = { padding ->
                Column(
                    modifier =
                        Modifier
                            .windowInsetsPadding(WindowInsets.navigationBars)
                            .padding(padding),
                ) {
                    // Only the general settings get the theme content padding; the flow content
                    // below is laid out edge to edge.
                    generalSettings(
                        editorState = editorState,
                        modifier =
                            Modifier
                                .padding(
                                    horizontal = KustomTheme.dimens.contentPaddingHorizontal,
                                    vertical = KustomTheme.dimens.contentPaddingVertical,
                                ),
                        onEvent = onEvent,
                    )
                    flowEditorContent(
                        editorState = editorState,
                        onEvent = onEvent,
                    )
                }
            },
        )
    }
}

@ExperimentalMaterialApi
@Preview(name = "Empty Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewEmptyTaskEditor() {
    // Previews use a freshly built task with builder defaults and no stored settings.
    val task = RenderFlowTrigger.Builder(RenderFlowTriggerType.T_MANUAL).build()
    previewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Cron Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewCronTaskEditor() {
    val task = RenderFlowTrigger.Builder(RenderFlowTriggerType.T_CRON).build()
    previewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Empty Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewFormulaTaskEditor() {
    // build() is cast back to RenderFlowTrigger, and it throws ClassCastException if the builder
    // yields any other type.
    val task =
        RenderFlowTrigger
            .Builder(RenderFlowTriggerType.T_FORMULA)
            .setFormula(
                RenderFlowTriggerFormula.Companion.create(),
                "\$df(hh:mm)\$",
            ).build() as RenderFlowTrigger
    previewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Document Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewDocumentTaskEditor() {
    val task = RenderFlowAction.Builder(RenderFlowActionType.A_DOCUMENT).build()
    previewRenderFlowTask(task)
}

// Header row: title on the left, optional actions pushed to the right
@Composable
private fun FlowEditorUITaskHeader(
    title: String,
    modifier: Modifier = Modifier,
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
    ) {
        Text(
            title,
            color = KustomTheme.colors.onSurface,
            style = KustomTheme.typography.subtitle1,
        )
        // The weighted spacer takes whatever width the title leaves, pushing the actions to the
        // row's end. The weight decides its width, not fillMaxWidth.
        Spacer(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f),
        )
        // With no actions, the row shows only the title followed by empty space.
        actions?.invoke(this)
    }
}
