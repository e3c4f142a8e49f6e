/*
 * Registers the "shortcuts" editor section, which is enabled only for RootLayerModule instances
 * and always gets the LOWEST weight; it adds no settings.
 */
package editor.sections

import resources.R
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight

internal val shortcutsSection = ModuleSection.Builder.create("shortcuts") {
    configureSection(this)
}

private fun configureSection(builder: ModuleSection.Builder) {
    builder.setPrefix("shortcuts")
    builder.setTitleResId(R.string.editor_settings_shortcuts)
    builder.setDescription("ShortcutListPrefFragment")
    builder.setIconResId(R.drawable.ic_shortcuts)
    builder.setWeightResolver(::sectionWeight)
    builder.setEnabledCheck(::isRootLayerModule)
}

private fun isRootLayerModule(module: RenderModule): Boolean {
    return module is RootLayerModule;
}

/**
 * The module argument is ignored, so every root layer gets the same lowest weight.
 */
private fun sectionWeight(module: RenderModule): ModuleSectionWeight {
    return ModuleSectionWeight.LOWEST
}
