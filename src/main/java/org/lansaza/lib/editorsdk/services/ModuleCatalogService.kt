/*
 * Answers editor catalog queries from render spec models: getModuleSpecs turns the default spec
 * model's sections into a map of section descriptors, each with its settings and the module types
 * it applies to, while listPropertySpecs looks up one module through the PresetManager and reports
 * every applicable setting with its visibility, current value and options. Both skip settings
 * whose type is marked internal and derive option lists the same way. The PresetManager given at
 * construction supplies both the module lookup and the Context used to resolve titles.
 */
package org.lansaza.lib.editorsdk.services

import android.content.Context
import app.editor.model.EditorResult
import app.editor.model.ModuleSpecsDescriptor
import app.editor.model.PropertySpecDescriptor
import app.editor.model.SectionSpecDescriptor
import app.editor.model.SettingSpecDescriptor
import org.lansaza.lib.editorsdk.model.EditorModuleType
import org.lansaza.lib.editorsdk.model.ErrorCode
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.SettingContext
import allavex.DefaultSpecModel

/**
 * PackService implementation for module catalog access.
 *
 * Handles 2 actions:
 * - getModuleSpecs    → sections map with settings
 * - listPropertySpecs → settings of a module with their current values
 */
class ModuleCatalogService(private val presetManager: PresetManager) : PackService {

    /**
     * Given a section name and category id, return the list of module-type
     * names that can be added to that section.
     *
     * Sections matching a known module kind get that kind's types; Background
     * and Notification sections only accept layer module types; any other
     * section accepts every type.
     */
    private fun getCategoryModuleTypes(name: String, id: String): List<String> {
        // Branches are tried in order and the first match wins, so overlapping ids resolve to the
        // earlier kind: "progress_series" yields PROGRESS and SERIES, and "curved_text" matches
        // the text branch before the curved one. The contains checks are case-sensitive, so only a
        // lowercase "background" is matched by name.
        return when {
            id.startsWith("text_") || name.contains("text") ->
                listOf("TEXT", "CURVED_TEXT")
            id.startsWith("shape_") || name.contains("shape") ->
                listOf("SHAPE")
            id.startsWith("bitmap_") || name.contains("bitmap") ->
                listOf("BITMAP", "MOVIE")
            id.startsWith("fonticon_") || name.contains("fonticon") ->
                listOf("FONT_ICON")
            id.startsWith("progress_") || name.contains("progress") ->
                listOf("PROGRESS", "SERIES")
            id.startsWith("series_") || name.contains("series") ->
                listOf("SERIES")
            id.startsWith("curved_") || name.contains("curved") ->
                listOf("CURVED_TEXT")
            // Root-level layer sections (Background, Notification) only get layers
            id.startsWith("bg_") || name.contains("background") ->
                EditorModuleType.entries.filter { it.isLayer }.map { it.name }
            id.startsWith("notification_") ->
                EditorModuleType.entries.filter { it.isLayer }.map { it.name }
            else ->
                EditorModuleType.entries.map { it.name }
        }
    }

    /**
     * Null when the PresetManager has no module with this id; listPropertySpecs turns that into an
     * error result.
     */
    private fun getModule(moduleId: String): RenderModule? {
        return presetManager.getModule(moduleId)
    }

    private fun getContext(): Context {
        return presetManager.getContext()
    }

    /**
     * Number and progress values come back as Int when whole and as Float otherwise, so 3.0
     * becomes 3 while 2.5 stays 2.5.
     */
    private fun getSettingValue(module: RenderModule, key: String, type: ModuleSettingType): Any? {
        return when (type) {
            ModuleSettingType.NUMBER, ModuleSettingType.PROGRESS -> {
                val floatVal = module.getFloat(key)
                if (floatVal == floatVal.toInt().toFloat()) floatVal.toInt() else floatVal
            }
            ModuleSettingType.SWITCH -> {
                val strVal = module.getString(key)
                // Only the strings "1" and "true" count as on; any other value, including an empty
                // one, reads as false.
                strVal == "1" || strVal == "true"
            }
            else -> module.getString(key)
        }
    }

    override fun getModuleSpecs(): EditorResult<ModuleSpecsDescriptor> {
        // Available module types
        val moduleTypes: List<String> = EditorModuleType.entries.map { it.name }

        val sections = mutableMapOf<String, SectionSpecDescriptor>()

        // Entries are keyed by sectionId, so a later section with the same id replaces an earlier
        // one.
        for (spec in DefaultSpecModel.INSTANCE.sections) {
            // Skip internal specs
            if (spec.sectionId == "internal") continue

            val allSettings = mutableMapOf<String, SettingSpecDescriptor>()

            for (ps in spec.settings) {
                if (ps.type.isInternal) continue

                // Explicit options, else the constant names of an enum default value
                val options = ps.optionEntries?.map { it.toString() }
                    ?: if (ps.type == ModuleSettingType.OPTION) {
                        (ps.defaultValue as? Enum<*>)?.javaClass?.enumConstants?.map { it.name }
                    } else null
                // Settings are keyed by their key, so a repeated key keeps the last one; an empty
                // title becomes a null description.
                allSettings[ps.key] = SettingSpecDescriptor(
                    key = ps.key,
                    type = ps.type.name,
                    description = ps.getTitle(getContext()).takeIf { it.isNotEmpty() },
                    defaultValue = ps.defaultValue?.toString(),
                    options = options,
                    increment = ps.increment as? Number,
                    canBeFormula = ps.canBeFormula,
                    canBeGlobal = ps.canBeGlobal
                )
            }

            // Sections left with no visible settings are left out of the result entirely.
            if (allSettings.isNotEmpty()) {
                // The section id is passed as both the name and the id, so each test is made
                // against the id alone.
                val moduleTypeNames = getCategoryModuleTypes(spec.sectionId, spec.sectionId)
                sections[spec.sectionId] = SectionSpecDescriptor(
                    name = spec.getTitle(getContext()),
                    appliesTo = moduleTypeNames,
                    settings = allSettings
                )
            }
        }

        return EditorResult.Success(ModuleSpecsDescriptor(
            moduleTypes = moduleTypes,
            sections = sections
        ))
    }

    /**
     * The order of the returned list follows the module's sections and, within each, its
     * applicable settings; a missing module yields MODULE_NOT_FOUND instead of an empty list.
     */
    override fun listPropertySpecs(moduleId: String): EditorResult<List<PropertySpecDescriptor>> {
        val module = getModule(moduleId)
            ?: return EditorResult.Error(ErrorCode.MODULE_NOT_FOUND, "Module not found: $moduleId")

        val moduleSpec = module.getSpec()
        val context = SettingContext(module)
        val result = mutableListOf<PropertySpecDescriptor>()

        for (spec in moduleSpec.getSections(module)) {
            for (ps in spec.getApplicableSettings(module)) {
                if (ps.type.isInternal) continue
                // Visibility is judged against a SettingContext built from this module, and the
                // same context decides which options are disabled.
                val enabled = ps.isVisible(context)

                val currentValue = getSettingValue(module, ps.key, ps.type)

                // Collect valid options
                val options = ps.optionEntries?.map { it.toString() }
                    ?: if (ps.type == ModuleSettingType.OPTION) {
                        (ps.defaultValue as? Enum<*>)?.javaClass?.enumConstants?.map { it.name }
                    } else null

                // Null when the setting reports no disabled options; otherwise each entry is
                // converted to its string form.
                val disabledOptions = ps.getDisabledOptions(context)?.map { it.toString() }

                result.add(PropertySpecDescriptor(
                    key = ps.key,
                    type = ps.type.name,
                    visible = enabled,
                    currentValue = currentValue,
                    options = options,
                    disabledOptions = disabledOptions
                ))
            }
        }

        return EditorResult.Success(result)
    }

}
