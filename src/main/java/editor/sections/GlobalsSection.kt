/*
 * Declares the editor settings section for modules that implement GlobalsLayerModule: a
 * collapsible section holding a single internal global-list setting whose default is an empty
 * JsonObject. Its weight is chosen per module rather than fixed. It is HIGHEST when the module is
 * also a KomponentModule whose showsGlobalsFirst() returns true, and LOWER in every other case.
 */
package editor.sections

import app.res.R
import com.google.gson.JsonObject
import org.lansaza.lib.render.GlobalsLayerModule
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object GlobalsSection {
    @JvmStatic
    val section = ModuleSection.Builder.create("globals") {
        prefix = "globals"
        titleResId = R.string.editor_settings_layer_globals
        description = "GlobalRListPrefFragment"
        iconResId = R.drawable.ic_global
        // Visibility depends on GlobalsLayerModule, while the weight test below looks at a
        // different interface, KomponentModule, so a module may need both for HIGHEST.
        enabledCheck = { it is GlobalsLayerModule }
        weightResolver = { getSectionWeight(it) }
        isCollapsible = true
        settings = buildList {
            add(ModuleSetting.Builder.create("globals_list") {
                configureGlobalList()
            })
        }
    }

    // Komponents that report true get the globals section at the top
    private fun getSectionWeight(module: RenderModule): ModuleSectionWeight {
        // as? yields null for a module that is not a KomponentModule, and null == true is false,
        // so such modules fall to LOWER instead of throwing.
        return if ((module as? KomponentModule)?.showsGlobalsFirst() == true) {
            ModuleSectionWeight.HIGHEST
        } else {
            ModuleSectionWeight.LOWER
        }
    }

    private fun ModuleSetting.Builder.configureGlobalList() {
        type = ModuleSettingType.INTERNAL_GLOBAL_LIST
        // The default is an empty JSON object rather than null.
        defaultValue = JsonObject()
    }
}
