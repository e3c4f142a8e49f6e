/*
 * Fills a ModuleSection.Builder with a collapsible "viewgroup" items section. It is enabled for
 * layer modules and holds a single internal module-list setting.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.string

object ModuleListModuleSectionConfig : Function1<ModuleSection.Builder, Unit> {
    override fun invoke(moduleSection: ModuleSection.Builder) {
        configureItemsSection(moduleSection)
    }

    private fun configureItemsSection(moduleSection: ModuleSection.Builder) {
        moduleSection.apply {
            setPrefix("viewgroup")
            setTitleResId(string.editor_settings_layer_items)
            setDescription("ModuleRListPrefFragment")
            enabledCheck { it is LayerModule }
            // The section applies to every layer but is shown only while the layer is enabled.
            visibilityCheck { it is LayerModule && it.isEnabled() }
            isCollapsible = true
            setSettings(listOf(
                ModuleSetting.Builder.create("viewgroup_items") {
                    setType(ModuleSettingType.INTERNAL_MODULE_LIST)
                    // A fresh empty JsonArray serves as the default, so a layer starts with no
                    // child items.
                    setDefaultValue(JsonArray())
                }
            ))
        }
    }
}
