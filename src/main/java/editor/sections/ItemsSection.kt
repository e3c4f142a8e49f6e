/*
 * Declares the items section, which holds one setting, viewgroup_items, whose default is an empty
 * Gson JsonArray. The section is enabled for any LayerModule but visible only when that module's
 * isEnabled is also true. It is marked collapsible and given HIGHER weight.
 */
package editor.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

val itemsSection = ModuleSection.Builder.create("items") {
    prefix = "viewgroup"
    titleResId = R.string.editor_settings_layer_items
    description = "ModuleRListPrefFragment"
    enabledCheck = { it is LayerModule }
    visibilityCheck = { it is LayerModule && it.isEnabled }
    weightResolver = { ModuleSectionWeight.HIGHER }
    isCollapsible = true
    settings = listOf(
        ModuleSetting.Builder.create("viewgroup_items") {
            type = ModuleSettingType.INTERNAL_MODULE_LIST
            defaultValue = JsonArray()
        }
    )
}
