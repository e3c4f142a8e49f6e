package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import res.AppResources

internal object FlowListSectionConfig :
    (ModuleSection.ModuleSectionBuilder) -> Unit {

    override fun invoke(
        builder: ModuleSection.ModuleSectionBuilder
    ) {
        builder.setId("internal")
        builder.setTitle(AppResources.string.editor_settings_layer_flows)
        builder.setFragment("FlowRListPrefFragment")
        builder.setIcon(AppResources.drawable.ic_flow)
        builder.setVisibility(FlowListSectionVisible)
        builder.setWeight(FlowListSectionWeight)
        // A standalone section whose only setting is internal_flows, with its type and default set
        // by FlowListSettingConfig.
        builder.setStandalone(true)
        builder.setSettings(listOf(
            ModuleSettingSpec.ModuleSettingBuilder.moduleSetting(
                "internal_flows", FlowListSettingConfig
            )
        ))
    }

}
