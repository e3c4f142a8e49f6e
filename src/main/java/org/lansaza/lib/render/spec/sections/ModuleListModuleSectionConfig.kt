package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.string

object ModuleListModuleSectionConfig : Function1<ModuleSection.ModuleSectionBuilder, Unit> {
    override fun invoke(moduleSection: ModuleSection.ModuleSectionBuilder) {
        configureItemsSection(moduleSection)
    }

    private fun configureItemsSection(moduleSection: ModuleSection.ModuleSectionBuilder) {
        moduleSection.apply {
            id("viewgroup")
            title(string.editor_settings_layer_items)
            fragment("ModuleRListPrefFragment")
            applicableTo { it is LayerModule }
            // The section applies to every layer but is shown only for layers that can contain
            // items.
            visibleWhen { it is LayerModule && it.canContainItems() }
            defaultValue { it is LayerModule }
            repeatable(true)
            settings(listOf(
                ModuleSettingSpec.Builder.setting<JsonArray>("viewgroup_items") {
                    type(ModuleSettingType.INTERNAL_MODULE_LIST)
                    // The default is an empty array, so a new layer starts with no child modules.
                    defaultValue(JsonArray())
                }
            ))
        }
    }
}
