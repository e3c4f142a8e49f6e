/*
 * Maps each action kind a flow can hold to the ActionProvider that defines it. The provider field
 * is private, so callers reach a kind's definition only through getRenderFlowActionDef.
 */
package org.lansaza.lib.render.flows.actions

import app.flow.defs.ActionProvider
import app.flow.defs.DelayAction
import app.flow.defs.FormulaAction
import app.flow.defs.IntentUriAction
import app.flow.defs.SendFlowAction
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionDocument
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetGlobal
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetLocalVar
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionStopIf

/**
 * The action kinds a flow can hold, stored by name.
 */
enum class RenderFlowActionType(private val provider: ActionProvider) {
    FORMULA(FormulaAction),
    DELAY(DelayAction),
    INTENT_URI(IntentUriAction),
    SET_LOCAL_VAR(RenderFlowActionSetLocalVar),
    SET_GLOBAL(RenderFlowActionSetGlobal),
    STOP_IF(RenderFlowActionStopIf),
    DOCUMENT(RenderFlowActionDocument),
    SEND(SendFlowAction);

    /**
     * Returns the provider given to the constant with no lookup, so each kind always yields the
     * same object.
     */
    fun getRenderFlowActionDef(): ActionProvider = provider
}
