package org.lansaza.lib.editor.settings.data

import android.content.Context
import com.google.gson.JsonArray
import org.lansaza.app.resources.R
import org.lansaza.lib.KFile
import org.lansaza.lib.extensions.allValues
import org.lansaza.lib.extensions.toEnum
import org.lansaza.lib.extensions.toLabel
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.render.GlobalsLayerModule
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

/**
 * Utility builder of setting entries from render modules and their settings
 *
 */
object PresetSettingsEntryFactory {

    private fun getDisplayValue(context: Context, value: Any?): String {
        if (value != null) {
            // Numbers are truncated, so 3.9 is shown as 3. A blank string is shown as empty text.
            when (value) {
                // Get enum text value
                is Enum<*> -> return value.toLabel(context)

                // Real numbers are handled as integers
                is Number -> return value.toInt().toString()

                // If is a file URI, get the display name of the file
                // Otherwise just returned the plain string value
                is String -> return if(KFile.isKFileUri(value)) {
                    KFile.Builder(value).build().displayName
                } else if(value.isNotBlank()) {
                    value
                } else {
                    ""
                }

                // A list shows the display values of its non null items, comma separated
                is List<*> -> when {
                    // Null items are dropped. An empty list shows the "none" label instead of an
                    // empty string.
                    value.isNotEmpty() -> return value.filterNotNull().joinToString(", ") { getDisplayValue(context, it) }
                    else -> return context.getString(R.string.action_none)
                }
            }
            // Any other non-null type has no display rule and fails here.
            throw UnsupportedOperationException("Unable to guess display value for $value (${value.javaClass})")
        }
        // A null value is shown as empty text.
        return ""
    }

    /**
     * Creates a ModuleInfo instance for each referenced child module
     * @param module a layer module containing one or more RenderModule children
     * @return an immutable list of ModuleInfo instances
     */
    private fun createModuleInfos(module: RenderModule): List<ModuleInfo> {
        return when(module) {
            is LayerModule -> {
                module.modules?.map {
                    ModuleInfo(it.id, it.iconRes, it.title, it.summary, it.javaClass)
                } ?: emptyList()
            }
            else -> emptyList()
        }
    }

    /**
     * Reads the current value of a setting from the module, typed after the setting default value
     */
    private fun readSettingValue(module: RenderModule, setting: ModuleSetting<*>, sourceValue: Any): Any {
        // The type of the default value decides how the stored value is read. Numbers are read as
        // a float and truncated, so 2.7 becomes 2.
        return when (sourceValue) {
            is Number -> module.getFloat(setting.key).toInt()
            is Enum<*> -> module.getString(setting.key).toEnum(sourceValue.javaClass)
            is String -> module.getString(setting.key)
            is JsonArray -> when {
                setting.type == ModuleSettingType.OPTION_SET -> {
                    val jsonValues = module.getJsonArray(setting.key)
                    // The enum class comes from the first option value, so optionValues must be
                    // non-null and non-empty, or this throws.
                    val enumClass = setting.optionValues!!.first().javaClass
                    jsonValues.map {
                        it.asString.toEnum<Enum<*>>(enumClass)
                    }
                }
                else -> throw UnsupportedOperationException("Invalid type for pref ${setting.key} = $sourceValue (${sourceValue.javaClass})")
            }
            else -> throw UnsupportedOperationException("Invalid type for pref ${setting.key} = $sourceValue (${sourceValue.javaClass})")
        }
    }

    /**
     * Creates a SettingEntry using a ModuleSetting instance and the source module
     * @param context A valid context
     * @param module The source module
     * @param setting The referenced ModuleSetting instance
     * @return A new SettingEntry instance
     */
    fun createSettingEntry(context: Context, module: RenderModule, setting: ModuleSetting<*>): SettingItem {
        // Every setting must give a non-null default for this module, or this throws.
        val sourceValue = setting.getDefaultValue(module)!!
        val value = readSettingValue(module, setting, sourceValue)
        return SettingEntry(
                type = setting.type,
                key = setting.key,
                value = value,
                titleResId = setting.titleResId,
                summary = setting.getSummary(context),
                valueText = getDisplayValue(context, value),
                isVisible = setting.isVisible,
                isEditable = setting.isEditable,
                hasVarTimeShift = module.isToggleEnabled(setting.key, 10),
                hasVarTimeInterval = module.isToggleEnabled(setting.key, 100),
                hasVarPosition = module.isToggleEnabled(setting.key, 1),
                options = when (sourceValue) {
                    is Enum<*> -> module.getString(setting.key).toEnum(sourceValue.javaClass).allValues().toList()
                    is JsonArray -> when {
                        // Option sets offer their declared option values. Enum settings offer
                        // every constant of their enum.
                        setting.type == ModuleSettingType.OPTION_SET -> setting.optionValues?.toList()
                        else -> null
                    }
                    else -> null
                }
        )
    }

    /**
     * Create global entry based on the module and globalType. Only globals of the given type will be added
     *
     */
    private fun buildGlobalEntries(context: Context, module: RenderModule, globalType: GlobalType? = null): List<GlobalSettingEntry<out Any?>> {
        // A globals layer supplies its own globals. Any other module uses the globals of its
        // context, and if there are none the result is an empty list.
        val globals = module as? GlobalsLayerModule ?: module.kContext.globalsContext
        return globals?.globalVars
                ?.filter { globalType == null || it.type == globalType }
                ?.map {
                    val value = it.getValue(module.kContext)
                    // Setting type matching each global type, by position of the global type
                    val type = when(it.type.ordinal) {
                        0 -> ModuleSettingType.COLOR
                        1 -> ModuleSettingType.NUMBER
                        2 -> ModuleSettingType.SWITCH
                        3 -> ModuleSettingType.OPTION
                        4 -> ModuleSettingType.URI_FONT
                        5 -> ModuleSettingType.TEXT_FORMULA
                        6 -> ModuleSettingType.URI_BITMAP
                        7 -> ModuleSettingType.FOLDER
                        8 -> ModuleSettingType.OPTION
                        else -> throw NoWhenBranchMatchedException()
                    }
                    GlobalSettingEntry(type, it.key, value, null, it.title, getDisplayValue(context, value))
                } ?: emptyList()
    }

    /**
     * Create a SettingsEntry list for each setting input element
     *
     * @param context Valid Android context
     * @param module Module instance required by settings
     * @param settings Setting instances to be converted in SettingsEntries
     * @return a list of SettingEntries, one for each setting
     */
    fun createSettingEntries(context: Context, module: RenderModule, settings: Collection<ModuleSetting<*>>): List<SettingItem> {
        val entries = mutableListOf<SettingItem>()
        settings.forEach {
            // Settings are matched by their position in ModuleSettingType, so that enum's order
            // must stay fixed. The two expanding cases add entries taken from the module and none
            // for the setting itself. Globals here are added unfiltered, for every type.
            when (it.type.ordinal) {
                // Expands into one entry for each global
                3 -> {
                    entries += buildGlobalEntries(context, module)
                }
                // Expands into one entry for each child module
                1 -> {
                    entries +=  createModuleInfos(module)
                }
                else -> {
                    entries += createSettingEntry(context, module, it)
                }
            }
        }
        return entries
    }

    /**
     * Creates a list of GlobalSettingEntry matchign the type provided
     *
     * @param context A valid Android context
     * @param module the module instance to be read for find globals
     * @param globalType the globalType to be filtered or null to get for all types
     * @return a list of GlobalSettingEntry instances
     */
    fun createGlobalEntries(context: Context, module: RenderModule, globalType: GlobalType? = null): List<GlobalSettingEntry<out Any?>> {
        return buildGlobalEntries(context, module, globalType)
    }

}
