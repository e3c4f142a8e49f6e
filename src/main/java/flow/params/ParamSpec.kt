package flow.params

import androidx.annotation.StringRes
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.params.RenderFlowParamValue
import org.lansaza.lib.render.flows.params.RenderFlowResult

/**
 * One parameter of a flow trigger or action: its id and title, its default, when the editor shows
 * it, and how its stored text is read, shown, checked and written.
 */
interface ParamSpec<T> {
    val id: String

    @get:StringRes
    val titleResId: Int

    val default: T

    val visible: (FlowEditorTaskData) -> Boolean

    /**
     * Reads the stored text, falling back to the default.
     */
    fun parseValue(value: String?): T

    fun encode(value: T): RenderFlowParamValue

    /**
     * Checks text typed in the editor and encodes it.
     */
    fun validate(value: String, ctx: RenderFlowTaskContext?): RenderFlowResult<*>

    /**
     * The stored text as the editor writes it back.
     */
    fun formatValue(value: String?): String = parseValue(value).toString()

    /**
     * The text the editor shows for the stored value.
     */
    fun displayValue(value: String?, ctx: RenderFlowTaskContext?): String = formatValue(value)

    /**
     * Called when the editor stores a new value.
     */
    fun onValueSet(value: String?, ctx: RenderFlowTaskContext?) {}
}
