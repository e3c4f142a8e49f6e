package org.lansaza.lib.floweditor.ui

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import flowplay.PlayState
import resources.R
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.actions.defs.FlowActionParams
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.BoxedBox
import org.lansaza.lib.theme.widgets.ErrorSnackBar
import org.lansaza.lib.theme.widgets.activeButtonColors

@ExperimentalMaterialApi
@Preview(name = "Task Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewTaskPicker() {
    AppTheme {
        TaskPickerPage(
            items = FLOW_ACTION_ITEMS,
            collapsedCategories = emptyList(),
            onEvent = {},
            onBackPressed = {}
        )
    }
}

/**
 * Shows the play state of a flow test with a button to close it
 */
@Composable
fun FlowPlayStateUIBottomSheet(
    flow: RenderFlow,
    playState: PlayState,
    flowUIEventHandler: (FlowEditorEvent) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.itemSpacing),
        modifier = Modifier.padding(
            horizontal = KustomTheme.dimens.paddingHorizontal,
            vertical = KustomTheme.dimens.paddingVertical
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(id = R.string.flow_test),
            style = KustomTheme.typography.title,
        )
        BoxedBox(
            content = {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    state = rememberLazyListState()
                ) {
                    // Snapshot of the map entries, since items() needs a List; rows follow the
                    // map's iteration order.
                    val list = playState.actionStates.entries.toList()
                    items(list) { entry ->
                        FlowEntryListItem(entry = entry, flow = flow)
                    }
                    // The delay row is added after every action row, and only when a delay is set.
                    playState.delay?.let {
                        item {
                            Text(
                                "=> ${stringResource(id = R.string.action_done)} [${it}s]",
                                style = KustomTheme.typography.body
                            )
                        }
                    }
                }
            }
        )
        AppButton(
            onClick = {
                dispatchCloseEvent(flowUIEventHandler)
            },
            modifier = Modifier.fillMaxWidth(),
            colors = activeButtonColors(),
        ) {
            // The button label depends on the play state; this passes the button's content scope
            // so the label can lay out inside it.
            renderCloseAction(playState, this)
        }
    }
}

/**
 * Render the preview for an empty task editor
 */
@ExperimentalMaterialApi
@Preview(
    name = "Empty Task Editor",
    uiMode = Configuration.UI_MODE_NIGHT_YES
)
/**
 * Only the preview tooling calls this, so it has no callers in code.
 */
@Suppress("unused")
@Composable
fun PreviewWebGetTaskEditor() {
    // Builds a single web get action with a fixed URL so the editor preview has a parameter to
    // show.
    previewRenderFlowTask(
        RenderFlowAction.Builder(
            actionType = RenderFlowActionType.A_WGET,
        ).withParam(FlowActionParams.webGetUrl, "https://test.com")
            .build()
    )
}

@ExperimentalMaterialApi
@Composable
fun FlowEditorUI(
    viewModel: FlowEditorViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    drawerState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    onBackPressed: () -> Unit
) {
    // Each new state from the view model recomposes both the scaffold and the error snackbar,
    // which read the same value.
    val state = viewModel.state.collectAsState()
    FlowEditorUIScaffold(
        readState(state),
        scaffoldState,
        drawerState
    ) { uiEvent ->
        handleUiEvent(onBackPressed, viewModel, uiEvent)
    }
    // Close the play state once the sheet has been hidden
    LaunchedEffect(drawerState.currentValue) {
        // The effect also runs on first composition, so with the default Hidden sheet state
        // close() is called once before any sheet has been shown.
        if (drawerState.currentValue == ModalBottomSheetValue.Hidden) {
            viewModel.close()
        }
    }
    // Shares scaffoldState with the scaffold above so the snackbar shows in that scaffold's host.
    ErrorSnackBar(
        readState(state),
        scaffoldState,
        { applyValue(viewModel, it) }
    )
}
