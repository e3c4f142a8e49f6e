/*
 * Wraps a flow id as a preference list item whose view is a FlowPreference.
 */
package org.lansaza.lib.editor.settings.items

import org.lansaza.lib.editor.preference.FlowPreference
import org.lansaza.lib.editor.settings.BaseRListPrefFragment
import org.lansaza.lib.utils.RequestCodes

class FlowSettingItem(
    bpf: BaseRListPrefFragment,
    private val flowId: String,
) : PrefItem<FlowSettingItem, FlowPreference>(bpf, flowId) {
    override fun getType(): Int = typeId

    override fun createPrefView(): FlowPreference = createPrefBuilder().addFlowPreference(key)

    companion object {
        // Initialized once with the companion, so every FlowSettingItem reports this same type
        // value.
        private val typeId: Int = RequestCodes.next()
    }
}
