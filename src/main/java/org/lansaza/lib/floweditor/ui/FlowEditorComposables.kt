/*
 * Defines the flow editor's small composable pieces (snackbar, title, triggers header, save and
 * cancel labels) and four preview screens that build sample flows with the render builders. The
 * object at the end wraps each private composable in a stored lambda, so other code can pass these
 * pieces as content slots without seeing the private functions.
 */
package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.flow.editor.FlowEditorBottomSheetData
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppSnackbar
import resources.R

@Composable
private fun snackbar(data: SnackbarData) {
    // The navigation bar insets become padding, so the snackbar is drawn above the system
    // navigation bar instead of under it.
    AppSnackbar(data, Modifier.padding(WindowInsets.navigationBars.asPaddingValues()))
}

@Composable
private fun flowTitle() {
    Text(stringResource(R.string.flow), style = AppTheme.typography.title)
}

/**
 * The LazyItemScope receiver means this can only be called from inside a lazy list item.
 */
@Composable
private fun LazyItemScope.triggersSection() {
    FlowEditorUITaskHeader(stringResource(R.string.flow_edit_triggers))
    // The spacer, sized by the theme's item padding, separates the header from whatever the caller
    // emits next in the same item.
    Spacer(Modifier.height(AppTheme.dims.itemPadding))
}

/**
 * Both buttons emit only a text label inside a Row scope. The click handling and the button itself
 * come from whoever uses the slot.
 */
@Composable
private fun RowScope.saveButton() {
    Text(stringResource(R.string.action_save), style = AppTheme.typography.button)
}

@Composable
private fun RowScope.cancelButton() {
    Text(stringResource(R.string.action_cancel), style = AppTheme.typography.button)
}

@Composable
private fun previewFlow() {
    // Preview with the task picker opened on the trigger kinds. The empty trailing lambda
    // means the callback does nothing.
    FlowTaskPickerUIBottomSheet(
        FlowEditorUIState(
            RenderFlow.RenderFlowBuilder("preview").build(),
            bottomSheetData = FlowEditorBottomSheetData(taskSpecs = RenderFlowTrigger.triggerSpecs)
        )
    ) { }
}

/**
 * The opt-in allows APIs marked ExperimentalMaterialApi to be used in this function. The same
 * holds for the two previews below.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun previewWithTrigger() {
    // A flow with one manual trigger and no actions, shown alongside two globals. The empty
    // trailing lambda gives the scaffold a callback that does nothing.
    FlowEditorUIScaffold(
        FlowEditorUIState(
            RenderFlow.RenderFlowBuilder("preview")
                .addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.MANUAL).build())
                .build(),
            listOf(
                GlobalVar.Builder("GlobalA").build(),
                GlobalVar.Builder("GlobalB").build()
            )
        )
    ) { }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun previewWithCronAndDelay() {
    // Two triggers (cron, manual) and two actions (delay, set global) fill both the trigger and
    // action lists with more than one entry.
    FlowEditorUIScaffold(
        FlowEditorUIState(
            RenderFlow.RenderFlowBuilder("preview")
                .addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.CRON).build())
                .addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.MANUAL).build())
                .addAction(RenderFlowAction.RenderFlowActionBuilder(RenderFlowActionType.DELAY).build())
                .addAction(RenderFlowAction.RenderFlowActionBuilder(RenderFlowActionType.SET_GLOBAL).build())
                .build(),
            listOf(
                GlobalVar.Builder("GlobalA").build(),
                GlobalVar.Builder("GlobalB").build()
            )
        )
    ) { }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun previewWithGlobals() {
    // An empty flow with two globals shows the editor with no triggers or actions.
    FlowEditorUIScaffold(
        FlowEditorUIState(
            RenderFlow.RenderFlowBuilder("preview").build(),
            listOf(
                GlobalVar.Builder("GlobalA").build(),
                GlobalVar.Builder("GlobalB").build()
            )
        )
    ) { }
}

/**
 * Composable lambdas shared by the flow editor screens and previews.
 */
object FlowEditorComposables {

    /**
     * Each val is created once when the object initialises, so callers reuse the same lambda
     * instance instead of building a new one on every call.
     */
    internal val snackbarLambda: @Composable (SnackbarData) -> Unit = { snackbar(it) }

    internal val triggersSectionLambda: @Composable LazyItemScope.() -> Unit = { triggersSection() }

    internal val flowTitleLambda: @Composable () -> Unit = { flowTitle() }

    internal val cancelButtonLambda: @Composable RowScope.() -> Unit = { cancelButton() }

    internal val saveButtonLambda: @Composable RowScope.() -> Unit = { saveButton() }

    /**
     * This maps to previewWithCronAndDelay. The lambda names below are shorter than the functions
     * they call.
     */
    internal val previewCronLambda: @Composable () -> Unit = { previewWithCronAndDelay() }

    internal val previewGlobalsLambda: @Composable () -> Unit = { previewWithGlobals() }

    internal val previewTriggerLambda: @Composable () -> Unit = { previewWithTrigger() }

    /**
     * This runs previewFlow, the task-picker bottom sheet preview.
     */
    internal val previewLambda: @Composable () -> Unit = { previewFlow() }
}
