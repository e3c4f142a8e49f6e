/*
 * Holds one immutable snapshot of the flow editor screen; its defaults give a placeholder flow, no
 * globals and nothing shown.
 */
package org.lansaza.lib.floweditor.ui

import app.flow.editor.FlowEditorBottomSheetData
import org.lansaza.lib.theme.widgets.UiMessage
import org.lansaza.lib.theme.widgets.UiMessageState
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow

data class FlowEditorUIState(
    val flow: RenderFlow = RenderFlow.RenderFlowBuilder("Loading...").build(),
    val globals: List<GlobalVar> = emptyList(),
    val shownDialog: FlowEditorDialogState? = null,
    val bottomSheetData: FlowEditorBottomSheetData? = null,
    val showTarget: Boolean = false,
    override val errorMessages: List<UiMessage> = emptyList(),
) : UiMessageState {
    /**
     * Computed from `bottomSheetData` rather than stored, so the two cannot disagree.
     */
    val isBottomSheetVisible: Boolean
        get() = bottomSheetData != null
}
