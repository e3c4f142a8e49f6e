package app.flow.defs

import android.content.Intent
import flow.params.BaseParam.OptionParam
import flow.params.BaseParam.SwitchParam
import flow.params.BaseParam.TextParam
import flow.params.ParamSpec
import java.io.IOException
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.BuildVariant
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import resources.Res

/**
 * Sends a value either to another app variant as a named variable or to an external app by broadcasting an intent.
 */
internal object SendFlowAction : ActionProvider {
    /**
     * Matches dotted names such as "a.b1.c_d". The first character must be a letter, while later
     * segments may start with a digit or underscore.
     */
    private val PACKAGE_NAME_PATTERN = """^[a-zA-Z][a-zA-Z0-9_]*(\.[a-zA-Z0-9_]+)*$""".toRegex()

    val modeOption = OptionParam(
        name = "mode",
        label = Res.string.flow_action_send_mode,
        defaultValue = "BC",
        valueEntries = buildMap<String, Any> {
            put("BC", Res.string.flow_action_send_mode_broadcast)
            // Drops the running variant so it cannot target itself. The watch variant is the
            // exception and stays listed under its own label.
            val variants = BuildVariant.all().filter { !(BuildEnv.currentVariant() == it && it != BuildVariant.watch()) }
            for (variant in variants) {
                put(
                    variant.extension().id(),
                    OptionParam.FormattedLabel(
                        Res.string.flow_action_send_to,
                        if (BuildEnv.currentVariant() == variant && variant == BuildVariant.watch()) {
                            Res.string.option_touch_target_watch
                        } else {
                            variant.extension().id()
                        },
                    ),
                )
            }
        },
    )

    val actionOption = TextParam(
        name = "action",
        label = Res.string.flow_action_send_action,
        defaultValue = "",
        isVisible = { it.findValue(modeOption.id) == "BC" },
    )

    val packageOption = TextParam(
        name = "package",
        label = Res.string.flow_action_send_pkg,
        defaultValue = "",
        isVisible = { it.findValue(modeOption.id) == "BC" },
        valueValidator = {
            if (it.isNotEmpty()) {
                require(PACKAGE_NAME_PATTERN.matches(it)) { "Invalid package name: $it" }
            }
        },
    )

    val nameOption = TextParam(
        name = "name",
        label = Res.string.flow_action_send_name,
        defaultValue = "",
    )

    val failIfEmptyOption = SwitchParam(
        name = "fail_if_empty",
        label = Res.string.flow_param_fail_empty,
        defaultValue = false,
    )

    override val definition = RenderFlowActionSpec(
        name = Res.string.flow_action_send,
        icon = Res.drawable.ic_send_data,
        output = RenderFlowActionOutput.CLONE,
        paramSpecs =
            listOf(
                modeOption,
                actionOption,
                packageOption,
                nameOption,
            ),
    )

    override val executor =
        ActionExecutor.factory { stack, values ->
            val mode = stack.cachedParam<String>(modeOption)

            val intentAction = stack.cachedText(actionOption)
            // Only broadcast mode needs an action. Variant sends always use the fixed action
            // below.
            if (intentAction.isEmpty() && mode == "BC") {
                return@factory Result.failure(IllegalArgumentException("Action cannot be empty"))
            }
            // Outside broadcast mode, mode holds a variant extension id. A preset variant whose
            // own id matches it, ignoring case, is rejected instead of sending to itself.
            if (BuildEnv.isPresetVariant() && mode.equals(PresetVariant.current().id(), true)) {
                return@factory Result.failure(IllegalArgumentException("Cannot send to self"))
            }
            val failIfEmpty = stack.cachedParam<Boolean>(failIfEmptyOption)
            if (failIfEmpty && values.isEmpty()) {
                return@factory Result.failure(IOException("Value empty and 'fail if empty' set"))
            }
            // A null value is sent as an empty string, so the extra is always a String.
            val value = values.value?.let { it.toString() } ?: ""

            val name = stack.cachedText(nameOption)
            if (mode == "BC") {
                val pkgName = stack.cachedText(packageOption)
                val intent =
                    Intent(intentAction).apply {
                        putExtra(name, value)
                        // An empty package leaves the broadcast implicit, so any receiver
                        // registered for the action can get it.
                        if (pkgName.isNotEmpty()) {
                            setPackage(pkgName)
                        }
                    }
                stack.sendIntent(intent)
            } else {
                val intent =
                    Intent("org.lansaza.action.SEND_VAR").apply {
                        // Tells the receiving variant which extension sent the variable.
                        putExtra("org.lansaza.action.EXT_NAME", BuildEnv.currentVariant().extension().id())
                        putExtra("org.lansaza.action.VAR_NAME", name)
                        putExtra("org.lansaza.action.VAR_VALUE", value)
                    }
                stack.sendIntent(intent)
            }
            Result.success(ActionValue.EmptyValue())
        }

    /**
     * Reads a param value, converting it on first access and caching it on the context.
     */
    private inline fun <reified T : Any> RenderFlowTaskContext.cachedParam(param: ParamSpec): T {
        // A cached value of the wrong type counts as missing, so it is parsed again and overwrites
        // the cache entry.
        var value: Any? = valueCache()[param.id] as? T
        if (value == null) {
            value = param.parseValue(getParamValue(param.id))
            valueCache()[param.id] = value
        }
        return value as T
    }

    /**
     * Reads a cached text param value and, when formulas are allowed, evaluates it.
     */
    private fun RenderFlowTaskContext.cachedText(param: TextParam): String {
        var value: Any? = valueCache()[param.id] as? String
        if (value == null) {
            value = param.parseValue(getParamValue(param.id))
            valueCache()[param.id] = value
        }
        // Only the unresolved text is cached. The formula is resolved again on every call, so two
        // calls can return different strings.
        if (param.allowFormula && value is String) {
            logger().debug("Parsing '$value'")
            val parsed = resolveFormula(value, false)
            logger().info("Parsed '$value' => '$parsed'")
            value = parsed as String
        }
        return value as String
    }
}
