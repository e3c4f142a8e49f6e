/*
 * Shows one flow as a preference row and opens the flow editor dialog for it. The preference key
 * acts as the flow id. invalidate looks the flow up by that id to set the title, the icon and a
 * summary of its triggers and actions. launchEditor sends the same flow as JSON, together with the
 * module id and the current global values. When no flow matches the key, invalidate leaves the row
 * as the base class drew it and launchEditor opens nothing.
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
class FlowPref @JvmOverloads constructor(bpl: BasePrefFragment, key: String) : BasePreference<FlowPref>(bpl, key), View.OnClickListener {

    private fun getTriggerName(task: RenderFlowTrigger) : CharSequence = this.resources.getString(task.type.labelRes)
    private fun getActionName(task: RenderFlowAction) : CharSequence = this.resources.getString(task.type.labelRes)

    private val flowId: String
        get() = key

    override fun getDisplayValue() : CharSequence {
        return "X"
    }

    override fun getModuleSectionType(): ModulePrefContext {
        return ModulePrefContext.FLOW
    }

    override fun invalidate() {
        super.invalidate()
        val flow = getFlow(flowId)
        if (flow != null) {
            updateTitle(flow.flowName)
            // Icon of the first trigger, generic flow icon otherwise
            val trigger = flow.triggerList.firstOrNull()?.type
            updateIcon(trigger?.iconRes ?:  R.drawable.ic_flow)

            val animView = findViewById<TextView>(R.id.value)
            if (animView != null) {
                val text = StringBuilder()
                // An invalid flow shows only the disabled label. A valid one lists trigger names
                // joined by "|", then " => ", then action names joined by ","; triggers A and B
                // with action C give "A|B => C".
                if (!flow.isValid) {
                    text.append(this.resources.getString(R.string.option_animationtype_disabled))
                } else {
                    // When nullIfEmpty yields null for an empty list, the "none" label is shown
                    // instead.
                    val tStr = nullIfEmpty(flow.triggerList.joinToString(separator = "|") { getTriggerName(it) }) ?: resources.getString(R.string.action_none)
                    text.append(tStr)
                    text.append(" => ")
                    val actStr = nullIfEmpty(flow.actionList.joinToString(separator = ",") { getActionName(it) }) ?: resources.getString(R.string.action_none)
                    text.append(actStr)
                }
                animView.text = text.toString()
            }
        }
    }


    override fun launchEditor(id: Int) {
        val bundle = Bundle()
        val flow = getFlow(flowId)
        if (flow != null) {
            bundle.putString("org.lansaza.extra.FLOW_EDITOR_FLOW", flow.toJson())
            bundle.putString("org.lansaza.extra.MODULE_ID", renderModuleId)
            val valuesObj = JsonObject()
            // Each global is stored under its key with the value from toJsonValue(i), where i is
            // its position in the list. Without a globals context the object stays empty and "{}"
            // is sent.
            kContext.globalsContext?.globals?.mapIndexed { i, gv -> valuesObj.add(gv.key, gv.toJsonValue(i)) }
            bundle.putString("org.lansaza.extra.GLOBALS", valuesObj.toString())
            showDialog("org.lansaza.DIALOG_FLOW_EDITOR", bundle)
        }
    }
}
