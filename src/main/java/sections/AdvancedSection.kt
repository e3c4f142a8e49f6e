@file:JvmName("AdvancedSection")

package sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * The touch actions of a module, edited as a list in EventListPrefFragment.
 */
val advancedSection: ModuleSection = ModuleSection.Builder.create("touch") {
    prefix = "internal"
    titleResId = R.string.editor_settings_touch
    description = "EventListPrefFragment"
    iconResId = R.drawable.ic_touch
    // Only modules that accept touches get the list
    enabledCheck { it.hasTouch() }
    weightResolver { ModuleSectionWeight.LOWER }
    isCollapsible = true
    settings = listOf(
        ModuleSetting.Builder.create(RenderModule.PREF_EVENTS) {
            type = ModuleSettingType.INTERNAL_EVENT_LIST
            defaultValue = JsonArray()
        }
    )
}
