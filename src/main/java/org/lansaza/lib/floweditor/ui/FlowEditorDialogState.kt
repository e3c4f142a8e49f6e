package org.lansaza.lib.floweditor.ui

import org.lansaza.lib.render.GlobalVar

/**
 * Represents the state of a dialog that can be shown within the FlowEditor.
 */
public sealed class FlowEditorDialogState {
    /**
     * State for showing the GlobalVar value dialog.
     *
     * @param paramId The ID of the parameter that triggered the dialog.
     * @param globals The list of available global variables.
     * @param currentValue The current value of the parameter.
     */
    public data class GlobalVarDialog(
        val paramId: String,
        val globals: List<GlobalVar>,
        val currentValue: String
    ) : FlowEditorDialogState()
}
