package editor.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R as AppResources

/**
 * Creates the Flows section for editing module flows.
 */
val flowsSection: ModuleSection = ModuleSection.Builder.create("flows") {
    // This shares the "internal" prefix with the animations section.
    prefix = "internal"
    titleResId = AppResources.string.editor_settings_layer_flows
    description = "FlowRListPrefFragment"
    iconResId = AppResources.drawable.ic_flow

    // Any FlowsLayerModule qualifies unless it is a locked KomponentModule. For modules
    // that are not KomponentModule, the safe cast yields null, and null != true, so they stay
    // enabled.
    enabledCheck { module -> isFlowsVisible(module) }
    weightResolver { flowsSectionWeight(it) }
    isCollapsible = true
    settings = listOf(
        ModuleSetting.Builder.create("internal_flows") {
            type = ModuleSettingType.INTERNAL_FLOW_LIST
            // An empty JsonArray means the module starts with no flows.
            defaultValue = JsonArray()
        }
    )
}

private fun isFlowsVisible(module: RenderModule): Boolean =
    module is FlowsLayerModule && (module as? KomponentModule)?.isLocked() != true

private fun flowsSectionWeight(module: RenderModule): ModuleSectionWeight =
    ModuleSectionWeight.LOWEST
