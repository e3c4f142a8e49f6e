/*
 * Configures the collapsible internal flow list section in module settings. It sets its title,
 * icon and description. Visibility comes from FlowListSectionVisible and weight from
 * FlowListSectionWeight.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import res.R as AppResources

internal object FlowListSectionConfig :
    (ModuleSection.Builder) -> Unit {

    override fun invoke(
        builder: ModuleSection.Builder
    ) {
        builder.setPrefix("internal")
        builder.setTitleResId(AppResources.string.editor_settings_layer_flows)
        builder.setDescription("FlowRListPrefFragment")
        builder.setIconResId(AppResources.drawable.ic_flow)
        builder.setVisibilityCheck(FlowListSectionVisible)
        builder.setWeightResolver(FlowListSectionWeight)
        builder.isCollapsible = true
        // Holds exactly one setting, keyed internal_flows, which FlowListSettingConfig builds.
        builder.setSettings(listOf(
            ModuleSetting.Builder.moduleSetting(
                "internal_flows", FlowListSettingConfig
            )
        ))
    }

}
