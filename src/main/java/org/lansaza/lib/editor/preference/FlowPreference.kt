/*
 * Shows one render flow, looked up by this preference's key, as a settings row and opens the flow
 * editor for it. invalidate() sets the title from the flow name, the icon from the first trigger's
 * spec, and a "triggers => actions" summary, or a disabled label when the flow is not valid. The
 * action click packs the flow id, module id and serialized globals into a Bundle and launches the
 * editor. When no flow matches the key, neither method does anything beyond super.invalidate().
 */
package org.lansaza.lib.editor.preference

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import org.lansaza.lib.R
import org.lansaza.lib.editor.settings.BasePrefFragment
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.spec.model.ModulePrefContext

@SuppressLint("ViewConstructor")
class FlowPreference(bpl: BasePrefFragment, key: String) : BasePreference<FlowPreference>(bpl, key), View.OnClickListener {

    override fun getDisplayValue(): CharSequence = "X"

    override fun getModuleSectionType(): ModulePrefContext = ModulePrefContext.FLOW

    /**
     * The preference key doubles as the flow id.
     */
    private val flowId : String
        get() = key

    override fun invalidate() {
        super.invalidate()
        val flow = getRenderFlow(flowId)
        if (flow != null) {
            setTitle(flow.name)

            // Uses the default flow icon when there are no triggers or the chain yields null.
            val iconRes =  flow.triggers.firstOrNull()?.spec?.iconResId
                ?: R.drawable.ic_flow

            setIconRes(iconRes)

            val valueText = findViewById<TextView>(R.id.value)
            if (valueText != null) {
                val out = StringBuilder()
                if (!flow.isValid()) {
                    out.append(resources.getString(R.string.option_animationtype_disabled))
                } else {
                    // Trigger titles are joined with "|" and action titles with ","; the elvis
                    // supplies the none label when nullIfEmpty returns null. For example, triggers
                    // A and B with action C give "A|B => C".
                    out.append(flow.triggers.joinToString(separator = "|", transform = ::triggerTitle).nullIfEmpty() ?: resources.getString(R.string.action_none))
                        .append(" => ")
                        .append(flow.actions.joinToString(separator = ",", transform = ::actionTitle).nullIfEmpty() ?: resources.getString(R.string.action_none))
                }
                valueText.text = out.toString()
            }
        }
    }

    override fun onActionClick(int: Int) {
        val args = Bundle()
        val flow = getRenderFlow(flowId)
        if (flow != null) {
            // The editor receives ids rather than the flow object, so it must resolve the flow
            // itself.
            args.putString("org.lansaza.extra.FLOW_EDITOR_FLOW", flow.id)
            args.putString("org.lansaza.extra.MODULE_ID", renderModuleId)
            // Globals
            val globalsJson = JsonObject()
            // Each global is keyed by its key. Without a globals context
            // an empty object "{}" is sent.
            kContext.globals?.globalVars?.forEach { gv ->
                globalsJson.add(gv.key, gv.toJson())
            }
            // Globals travel as one JSON object string keyed by each variable's key.
            args.putString("org.lansaza.extra.GLOBALS", globalsJson.toString())

            launchEditor("org.lansaza.DIALOG_FLOW_EDITOR", args)
        }
    }

    private fun triggerTitle(task: RenderFlowTrigger): CharSequence {
        return resources.getString(task.spec.titleResId)
    }

    private fun actionTitle(task: RenderFlowAction): CharSequence {
        return resources.getString(task.spec.titleResId)
    }
}
