/*
 * Stores the value coming into the action into a named global variable, either as text or as a
 * file. onPrepare runs first: it parses the global's name, caches it in fc.parsedValues and marks
 * that global with the FLAG_GLOBAL content flag. executeSetGlobal then reads the cached name and
 * the store mode and branches on the kind of value. An empty value fails, a file path is stored as
 * a file or read into text, and text is stored directly or written to a temp file first. On
 * success it returns ActionValue.Empty.
 */
package org.lansaza.lib.render.flows.actions.defs

import androidx.annotation.StringRes
import java.io.File
import java.io.IOException
import java.net.URI
import app.flow.defs.ActionProvider
import flow.params.BaseParam
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import resources.R

/**
 * Stores the incoming value into a global
 */
@Suppress("unused")
object RenderFlowActionSetGlobal : ActionProvider {

    /**
     * Holds the name of the global written by both onPrepare and executeSetGlobal.
     */
    val globalParam = BaseParam.GlobalVar(
        id = "global",
        titleResId = R.string.flow_param_global,
        default = ""
    )

    val storeModeParam = BaseParam.Option(
        id = "store_mode",
        titleResId = R.string.flow_action_store_mode,
        entries = StoreMode.entries.associate { it.toString() to it.titleResId },
        default = StoreMode.AUTO.toString()
    )

    /**
     * From the branches in executeSetGlobal, AUTO keeps the value's own kind: a file path is
     * stored as a file and text as text. FILE and TEXT force one storage form.
     */
    enum class StoreMode(
        @StringRes val titleResId: Int
    ) {
        AUTO(R.string.flow_action_store_mode_auto),
        FILE(R.string.flow_action_store_mode_file),
        TEXT(R.string.flow_action_store_mode_text)
    }

    private val definition = RenderFlowActionSpec(
        titleRes = R.string.flow_action_set_global,
        iconRes = R.drawable.ic_section_globals,
        output = RenderFlowActionOutput.CLONE,
        params = listOf(
            globalParam, storeModeParam
        )
    )

    private val executor = ActionExecutor { fc, data -> executeSetGlobal(fc, data) }

    override fun getAction() = definition

    override fun getDefinition() = executor

    /**
     * Marks the named global with GLOBAL_FLAGS before the action runs. The name is cached in
     * fc.parsedValues for executeSetGlobal.
     */
    override fun onPrepare(fc: RenderFlowTaskContext) {
        // Caching here lets executeSetGlobal reuse the same name without parsing it again.
        val globalVarName =
            fc.parsedValues[globalParam.id] as? String ?: globalParam.parseValue(fc.getParamValue(globalParam.id))
                .also {
                    fc.parsedValues[globalParam.id] = it
                }
        fc.applyFlags(ContentFlags(ContentFlags.FLAG_GLOBAL), null, listOf(globalVarName))
    }

    private fun executeSetGlobal(fc: RenderFlowTaskContext, data: ParamValue<*>): Result<ParamValue<*>> {
        // Normally a cache hit from onPrepare; the parse path covers runs where onPrepare did not
        // fill the cache.
        val globalVarName =
            fc.parsedValues[globalParam.id] as? String ?: globalParam.parseValue(fc.getParamValue(globalParam.id))
                .also {
                    fc.parsedValues[globalParam.id] = it
                }
        val storeMode = fc.parsedValues[RenderFlowActionSetLocalVar.storeModeParam.id] as? String
            ?: RenderFlowActionSetLocalVar.storeModeParam.parseValue(fc.getParamValue(RenderFlowActionSetLocalVar.storeModeParam.id)).also {
                fc.parsedValues[RenderFlowActionSetLocalVar.storeModeParam.id] = it
            }

        return when (data) {
            is ActionValue.Empty -> {
                // An empty input does not clear or overwrite the global; it makes the action fail.
                Result.failure(IOException("Cannot store empty value to global"))
            }
            is ActionValue.FilePath -> {
                // File(URI) needs an absolute file-scheme URI and throws IllegalArgumentException
                // for any other form.
                val file = File(URI(data.value))
                if (storeMode == StoreMode.TEXT.toString()) {
                    // readText loads the whole file into memory as UTF-8 text.
                    fc.setGlobal(globalVarName, file.readText())
                } else {
                    fc.setGlobalFile(globalVarName, file)
                }
                Result.success(ActionValue.Empty())
            }
            is ActionValue.Text -> {
                if (storeMode == RenderFlowActionSetLocalVar.StoreMode.FILE.toString()) {
                    // The text goes into a temp file made through fc, so the global refers to a
                    // file, as with a FilePath input.
                    val file = fc.createTempFile().also {
                        it.writeText(data.value)
                    }
                    fc.setGlobalFile(globalVarName, file)

                } else {
                    fc.setGlobal(globalVarName, data.value)
                }
                // The action itself returns no value; the data it received has been stored in the
                // global.
                Result.success(ActionValue.Empty())
            }
        }

    }
}
