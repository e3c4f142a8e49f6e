package org.lansaza.lib.render.flows.actions

import app.flow.defs.ActionProvider
import app.flow.defs.DelayAction
import app.flow.defs.FormulaAction
import app.flow.defs.IntentUriAction

/**
 * The action kinds a flow can hold, stored by name.
 */
enum class RenderFlowActionType(private val provider: ActionProvider) {
    FORMULA(FormulaAction),
    DELAY(DelayAction),
    INTENT_URI(IntentUriAction);

    fun getRenderFlowActionDef(): ActionProvider = provider
}
