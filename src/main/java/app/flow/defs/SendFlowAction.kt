/*
 * Builds a flow action with five params and an executor that turns the incoming value into one
 * broadcast intent. The mode param chooses the path. "BC" sends an intent built from the user's
 * action, optional package and extra name. Any other mode sends a fixed SEND_VAR intent that
 * carries this build's preset key, the variable name and the value. Params are read through two
 * helpers that parse a value once and keep it in the task context's parsedValues map, so later
 * reads in the same context reuse it.
 */
package app.flow.defs

import android.content.Intent
import flow.params.BaseParam
import flow.params.ParamSpec
import java.io.IOException
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.AppVariant
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import res.R as Res

/**
 * Sends a value either to another app variant as a named variable or to an external app by broadcasting an intent.
 */
internal object SendFlowAction : ActionProvider {
    /**
     * A name must start with a letter and continue in dot-separated segments of letters, digits or
     * underscores, so "a.b_c" matches while "1a" and "a..b" do not.
     */
    private val PACKAGE_NAME_PATTERN = """^[a-zA-Z][a-zA-Z0-9_]*(\.[a-zA-Z0-9_]+)*$""".toRegex()

    /**
     * The entry keys are the stored mode values: "BC" for broadcast, or a variant's preset key,
     * which the executor compares against the running build's key.
     */
    val modeOption = BaseParam.Option(
        id = "mode",
        titleResId = Res.string.flow_action_send_mode,
        default = "BC",
        entries = buildMap<String, Any> {
            put("BC", Res.string.flow_action_send_mode_broadcast)
            // Drops the running variant so it cannot target itself. A watch build is the
            // exception: its variant stays listed under its own label.
            val variants = listOf(AppVariant.kwgtVariant, AppVariant.klwpVariant, AppVariant.klckVariant)
                .filter { !(BuildEnv.currentVariant() == it && !BuildEnv.isWatch()) }
            // Each remaining variant gets an entry whose label formats flow_action_send_to with
            // either the watch label or the variant's key.
            for (variant in variants) {
                put(
                    variant.defaultPresetVariant.key(),
                    BaseParam.Option.StringResource(
                        Res.string.flow_action_send_to,
                        arrayOf(
                            if (BuildEnv.currentVariant() == variant && BuildEnv.isWatch()) {
                                Res.string.option_touch_target_watch
                            } else {
                                variant.defaultPresetVariant.key()
                            },
                        ),
                    ),
                )
            }
        },
    )

    /**
     * This param is required only in broadcast mode, where the executor fails if it is empty.
     */
    val actionOption = BaseParam.Text(
        id = "action",
        titleResId = Res.string.flow_action_send_action,
        default = "",
        visible = { it.findValue(modeOption.id) == "BC" },
    )

    /**
     * Leaving it empty gives the intent no target package, while a non-empty value that does not
     * match PACKAGE_NAME_PATTERN makes validation throw.
     */
    val packageOption = BaseParam.Text(
        id = "package",
        titleResId = Res.string.flow_action_send_pkg,
        default = "",
        visible = { it.findValue(modeOption.id) == "BC" },
        valueValidator = {
            if (it.isNotEmpty()) {
                require(PACKAGE_NAME_PATTERN.matches(it)) { "Invalid package name: $it" }
            }
        },
    )

    /**
     * Broadcast mode uses this as the extra key, and the other modes use it as the variable name.
     */
    val nameOption = BaseParam.Text(
        id = "name",
        titleResId = Res.string.flow_action_send_name,
        default = "",
    )

    /**
     * When this is on, a null value or one whose string form is empty fails the run instead of
     * sending an empty string.
     */
    val failIfEmptyOption = BaseParam.Switch(
        id = "fail_if_empty",
        titleResId = Res.string.flow_param_fail_empty,
        default = false,
    )

    private val definition = RenderFlowActionSpec(
        titleRes = Res.string.flow_action_send,
        iconRes = Res.drawable.ic_send_data,
        output = RenderFlowActionOutput.CLONE,
        params =
            listOf(
                modeOption,
                actionOption,
                packageOption,
                nameOption,
                failIfEmptyOption,
            ),
    )

    private val executor =
        ActionExecutor { stack, values ->
            val mode = stack.cachedParam<String>(modeOption)

            val intentAction = stack.cachedText(actionOption)
            // The check runs before anything is sent, so an empty action in broadcast mode fails
            // without side effects.
            if (intentAction.isEmpty() && mode == "BC") {
                return@ActionExecutor Result.failure(IllegalArgumentException("Action cannot be empty"))
            }
            // Outside broadcast mode, mode holds a variant extension id. A non-watch build whose
            // own preset extension matches it, ignoring case, is rejected instead of sending to
            // itself.
            if (!BuildEnv.isWatch() && mode.equals(BuildEnv.presetVariant.key(), true)) {
                return@ActionExecutor Result.failure(IllegalArgumentException("Cannot send to self"))
            }
            val failIfEmpty = stack.cachedParam<Boolean>(failIfEmptyOption)
            // Null and the empty string both count as empty here.
            if (failIfEmpty && values.value?.toString().isNullOrEmpty()) {
                return@ActionExecutor Result.failure(IOException("Value empty and 'fail if empty' set"))
            }
            // Without the fail flag, null becomes "" so the extra is always a String.
            val value = values.value?.let { it.toString() } ?: ""

            val name = stack.cachedText(nameOption)
            if (mode == "BC") {
                val pkgName = stack.cachedText(packageOption)
                val intent =
                    Intent(intentAction).apply {
                        putExtra(name, value)
                        // Without setPackage the broadcast stays implicit, and any receiver
                        // matching the action may get it.
                        if (pkgName.isNotEmpty()) {
                            setPackage(pkgName)
                        }
                    }
                stack.sendIntent(intent)
            } else {
                val intent =
                    Intent("org.lansaza.action.SEND_VAR").apply {
                        // The sender's own preset key travels as the extension name, next to the
                        // variable name and value.
                        putExtra("org.lansaza.action.EXT_NAME", BuildEnv.presetVariant.key())
                        putExtra("org.lansaza.action.VAR_NAME", name)
                        putExtra("org.lansaza.action.VAR_VALUE", value)
                    }
                stack.sendIntent(intent)
            }
            // Success carries no value, since the action only sends and the spec's output is
            // CLONE.
            Result.success(ActionValue.Empty())
        }

    override fun getAction() = definition

    override fun getDefinition() = executor

    /**
     * Reads a param value, converting it on first access and caching it on the context.
     */
    private inline fun <reified T : Any> RenderFlowTaskContext.cachedParam(param: ParamSpec<T>): T {
        // The safe cast gives null both when nothing is cached and when the cached entry has
        // another type, and either way the value is parsed again and overwrites the entry.
        var value: T? = parsedValues[param.id] as? T
        if (value == null) {
            value = param.parseValue(getParamValue(param.id))
            parsedValues[param.id] = value
        }
        return value
    }

    /**
     * Reads a cached text param value and, when formulas are allowed, evaluates it.
     */
    private fun RenderFlowTaskContext.cachedText(param: BaseParam.Text): String {
        var value: Any? = parsedValues[param.id] as? String
        if (value == null) {
            value = param.parseValue(getParamValue(param.id))
            parsedValues[param.id] = value
        }
        // Only the raw text is cached, so formula evaluation runs again on every call and its
        // result is never written back to parsedValues.
        if (param.allowFormula && value is String) {
            logger.debug("Parsing '$value'")
            val parsed = evaluate(value, false)
            logger.info("Parsed '$value' => '$parsed'")
            value = parsed
        }
        return value as String
    }
}
