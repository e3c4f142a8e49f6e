/*
 * Copies the action's incoming value into a local variable of the flow context and passes the same
 * value on unchanged. Three parameters are bundled into the spec returned by getAction: the
 * variable name, the store mode and the fail-if-empty switch. The executor returned by
 * getDefinition reads them, keeping each parsed value in the context's parsedValues map.
 */
package org.lansaza.lib.render.flows.actions.defs

import androidx.annotation.StringRes
import java.io.IOException
import java.util.InvalidPropertiesFormatException
import app.flow.defs.ActionProvider
import flow.params.BaseParam
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import resources.R as AppResources

object RenderFlowActionSetLocalVar : ActionProvider {

    /**
     * The validator throws on any name containing a space character, so "my var" is rejected and
     * "tmp" passes; tabs and other whitespace are not checked.
     */
    val localVarParam = BaseParam.Text(
        id = "local_var",
        titleResId = AppResources.string.flow_action_set_local_var,
        default = "",
        hint = "tmp",
        valueValidator = { text ->
            if (text.contains(" ")) {
                throw InvalidPropertiesFormatException("Invalid variable name")
            }
        },
    )

    /**
     * How the value gets stored into the variable
     */
    enum class StoreMode constructor(@StringRes val titleResId: Int) {
        AUTO(AppResources.string.flow_action_store_mode_auto),
        FILE(AppResources.string.flow_action_store_mode_file),
        TEXT(AppResources.string.flow_action_store_mode_text)
    }

    /**
     * Option keys are the enum constant names, so the default is the string "AUTO". A stored value
     * must match a name exactly for the handler to resolve it.
     */
    val storeModeParam = BaseParam.Option(
        id = "store_mode",
        titleResId = AppResources.string.flow_action_store_mode,
        default = StoreMode.AUTO.toString(),
        entries = StoreMode.entries.associate { it.toString() to it.titleResId }
    )


    val failIfEmptyParam = BaseParam.Switch(
        id = "fail_if_empty",
        titleResId = AppResources.string.flow_param_fail_empty,
        default = false,
    )

    private val action = RenderFlowActionSpec(
        titleRes = AppResources.string.flow_action_set_local_var,
        iconRes = AppResources.drawable.ic_local_var,
        output = RenderFlowActionOutput.CLONE,
        params = listOf(
            localVarParam,
            storeModeParam,
            failIfEmptyParam,
        ),
    )

    override fun getAction() = action

    override fun getDefinition() = actionHandler

    private val actionHandler = ActionExecutor { fc, data ->
        // Param values are evaluated once and then cached in the flow context
        val failIfEmpty = fc.parsedValues[failIfEmptyParam.id] as? Boolean
            ?: failIfEmptyParam.parseValue(fc.getParamValue(failIfEmptyParam.id)).also {
                fc.parsedValues[failIfEmptyParam.id] = it
            }
        // The value counts as empty if it is null or its string form is empty. This check runs
        // before the name is read, so a failing call stores nothing.
        if (failIfEmpty && data.value?.toString().isNullOrEmpty()) {
            return@ActionExecutor Result.failure(IOException("Value empty and 'fail if empty' active"))
        }
        // The cache holds the name before formula evaluation, so when allowFormula is set the name
        // is evaluated again on every call.
        var localVar = fc.parsedValues[localVarParam.id] as? String
            ?: localVarParam.parseValue(fc.getParamValue(localVarParam.id)).also {
                fc.parsedValues[localVarParam.id] = it
            }
        if (localVarParam.allowFormula) {
            fc.logger.debug("Parsing '$localVar'")
            val parsed = fc.evaluate(localVar, false)
            fc.logger.info("Parsed '$localVar' => '$parsed'")
            localVar = parsed
        }
        // The key gets a '#' prefix, so "tmp" is stored as "#tmp".
        val varName = "#" + localVar
        val mode = fc.parsedValues[storeModeParam.id] as? String
            ?: storeModeParam.parseValue(fc.getParamValue(storeModeParam.id)).also {
                fc.parsedValues[storeModeParam.id] = it
            }
        // valueOf throws for a name it does not know, such as "auto" in lower case. That case,
        // like a null mode, yields null and falls back to AUTO below.
        val storeMode = mode?.let {
            try {
                StoreMode.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        fc.storeLocalVar(varName, data, storeMode ?: StoreMode.AUTO)
        // The input itself is the result, so the following actions see the same value.
        Result.success(data)
    }
}
