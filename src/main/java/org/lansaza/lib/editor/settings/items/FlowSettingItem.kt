package org.lansaza.lib.editor.settings.items

import org.lansaza.lib.editor.preference.FlowPref
import org.lansaza.lib.editor.settings.BaseRListPrefFragment
import org.lansaza.lib.utils.RequestCodes

class FlowSettingItem(
    bpf: BaseRListPrefFragment,
    private val flowId: String,
) : BasePrefItem<FlowSettingItem, FlowPref>(bpf, flowId) {
    override fun getType(): Int = typeId

    override fun createPrefView(): FlowPref = createPrefBuilder().addFlowPreference(key)

    companion object {
        private val typeId: Int = RequestCodes.next()
    }
}
