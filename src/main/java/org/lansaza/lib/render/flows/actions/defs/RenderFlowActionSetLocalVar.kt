package org.lansaza.lib.render.flows.actions.defs

import androidx.annotation.StringRes
import java.io.IOException
import java.util.InvalidPropertiesFormatException
import org.lansaza.lib.render.flows.actions.ActionResult
import org.lansaza.lib.render.flows.actions.FlowActionDefinition
import org.lansaza.lib.render.flows.actions.FlowActionFactory
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import flowaction.RenderFlowAction2
import flowparam.FlowParam
import resources.AppResources

/**
 * Stores the incoming value into a flow-local variable and passes the input on, because the output
 * mode is CLONE.
 */
object RenderFlowActionSetLocalVar : RenderFlowAction2 {

    val localVarParam = FlowParam.StringParam(
        id = "local_var",
        title = AppResources.StringResources.flow_action_set_local_var,
        defaultValue = "",
        hint = "tmp",
        validator = { text ->
            if (text.contains(" ")) {
                // Any name containing a space is rejected. Other characters pass this check.
                throw InvalidPropertiesFormatException("Invalid variable name")
            }
        },
    )

    /**
     * How the value gets stored into the variable
     */
    enum class StoreMode constructor(@StringRes val titleResId: Int) {
        AUTO(AppResources.StringResources.flow_action_store_mode_auto),
        FILE(AppResources.StringResources.flow_action_store_mode_file),
        TEXT(AppResources.StringResources.flow_action_store_mode_text)
    }

    val storeModeParam = FlowParam.ChoiceParam(
        id = "store_mode",
        title = AppResources.StringResources.flow_action_store_mode,
        defaultValue = StoreMode.AUTO.toString(),
        items = StoreMode.entries.associate { it.toString() to it.titleResId }
    )


    val failIfEmptyParam = FlowParam.BooleanParam(
        id = "fail_if_empty",
        title = AppResources.StringResources.flow_param_fail_empty,
        defaultValue = false,
    )

    override val definition = FlowActionDefinition(
        title = AppResources.StringResources.flow_action_set_local_var,
        icon = AppResources.DrawableRes.ic_local_var,
        outputMode = RenderFlowActionOutput.CLONE,
        params = listOf(
            localVarParam,
            storeModeParam,
            failIfEmptyParam,
        ),
        enabled = true
    )

    override val actionHandler = FlowActionFactory.create { fc, data ->
        // Param values are evaluated once and then cached in the flow context
        val failIfEmpty = fc.paramCache[failIfEmptyParam.id] as? Boolean
            ?: failIfEmptyParam.convertValue(fc.getParamValue(failIfEmptyParam.id)).also {
                fc.paramCache[failIfEmptyParam.id] = it
            }
        // This check runs before the name is resolved, so an empty value fails without storing
        // anything.
        if (failIfEmpty && data.isEmpty()) {
            return@create Result.failure(IOException("Value empty and 'fail if empty' active"))
        }
        var localVar = fc.paramCache[localVarParam.id] as? String
            ?: localVarParam.convertValue(fc.getParamValue(localVarParam.id)).also {
                fc.paramCache[localVarParam.id] = it
            }
        // Only the raw text is cached, so a formula name is parsed again on every run.
        if (localVarParam.isFormula) {
            fc.logger.debug("Parsing '$localVar'")
            val parsed = fc.parseFormula(localVar, false)
            fc.logger.info("Parsed '$localVar' => '$parsed'")
            localVar = parsed as String
        }
        // Local variables are stored under a "#" prefix. For example, "tmp" is stored as "#tmp".
        val varName = "#" + localVar
        val mode = fc.paramCache[storeModeParam.id] as? String
            ?: storeModeParam.convertValue(fc.getParamValue(storeModeParam.id)).also {
                fc.paramCache[storeModeParam.id] = it
            }
        // A null or unrecognised stored mode falls back to AUTO instead of failing the action.
        val storeMode = mode?.let {
            try {
                StoreMode.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        fc.store(varName, data, storeMode ?: StoreMode.AUTO)
        Result.success(ActionResult.Success())
    }
}
