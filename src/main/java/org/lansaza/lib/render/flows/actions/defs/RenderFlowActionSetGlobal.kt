package org.lansaza.lib.render.flows.actions.defs

import androidx.annotation.StringRes
import java.io.File
import java.io.IOException
import java.net.URI
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.render.flows.FlowContext
import org.lansaza.lib.render.flows.actions.ActionResult
import org.lansaza.lib.render.flows.actions.FlowAction
import org.lansaza.lib.render.flows.actions.FlowActionDefinition
import org.lansaza.lib.render.flows.actions.FlowActionFactory
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import flowactions.RenderFlowAction2
import flowparams.FlowParam
import resources.R

/**
 * Stores the incoming value into a global
 */
@Suppress("unused")
object RenderFlowActionSetGlobal : RenderFlowAction2 {

    val globalParam = FlowParam.StringParam(
        id = "global",
        title = R.string.flow_param_global,
        default = ""
    )

    val storeModeParam = FlowParam.ChoiceParam(
        id = "store_mode",
        title = R.string.flow_action_store_mode,
        mapEntries = StoreMode.entries.associate { it.toString() to it.titleResId },
        default = StoreMode.AUTO.toString()
    )

    enum class StoreMode(
        @StringRes val titleResId: Int
    ) {
        AUTO(R.string.flow_action_store_mode_auto),
        FILE(R.string.flow_action_store_mode_file),
        TEXT(R.string.flow_action_store_mode_text)
    }

    override val definition: FlowActionDefinition = FlowActionDefinition(
        title = R.string.flow_action_set_global,
        icon = R.drawable.ic_section_globals,
        output = RenderFlowActionOutput.CLONE,
        cacheResult = false,
        params = listOf(
            globalParam, storeModeParam
        )
    )

    override val executor: FlowActionFactory = FlowActionFactory.create { fc, data -> executeSetGlobal(fc, data) }

    /**
     * Marks the named global with GLOBAL_FLAGS before the action runs. The name is cached in
     * fc.variables for executeSetGlobal.
     */
    override fun prepare(fc: FlowContext) {
        val globalVarName =
            fc.variables[globalParam.id] as? String ?: globalParam.parse(fc.paramValue(globalParam.id))
                .also {
                    fc.variables[globalParam.id] = it
                }
        fc.invalidate(UpdateFlags.GLOBAL_FLAGS, null, listOf(globalVarName))
    }

    private fun executeSetGlobal(fc: FlowContext, data: FlowAction): Result<ActionResult> {
        val globalVarName =
            fc.variables[globalParam.id] as? String ?: globalParam.parse(fc.paramValue(globalParam.id))
                .also {
                    fc.variables[globalParam.id] = it
                }
        val storeMode = fc.variables[RenderFlowActionSetLocalVar.storeModeParam.id] as? String
            ?: RenderFlowActionSetLocalVar.storeModeParam.parse(fc.paramValue(RenderFlowActionSetLocalVar.storeModeParam.id)).also {
                fc.variables[RenderFlowActionSetLocalVar.storeModeParam.id] = it
            }

        return when (data) {
            is ActionResult.Empty -> {
                // An Empty input never clears the global. It fails the action instead.
                Result.failure(IOException("Cannot store empty value to global"))
            }
            is ActionResult.FileUri -> {
                // File(URI) accepts only absolute file: URIs. Any other scheme throws
                // IllegalArgumentException.
                val file = File(URI(data.value))
                // Only TEXT copies the file's contents into the global. Every other mode stores
                // the file itself.
                if (storeMode == StoreMode.TEXT.toString()) {
                    fc.setGlobal(globalVarName, file.readText())
                } else {
                    fc.setGlobalFile(globalVarName, file)
                }
                Result.success(ActionResult.Empty())
            }
            is ActionResult.Value -> {
                if (storeMode == RenderFlowActionSetLocalVar.StoreMode.FILE.toString()) {
                    val file = fc.tempFile().also {
                        it.writeText(data.value)
                    }
                    fc.setGlobal(globalVarName, "file://" + file.absolutePath)

                } else {
                    // Any mode other than FILE stores the text value directly.
                    fc.setGlobal(globalVarName, data.value)
                }
                Result.success(ActionResult.Empty())
            }
        }

    }
}
