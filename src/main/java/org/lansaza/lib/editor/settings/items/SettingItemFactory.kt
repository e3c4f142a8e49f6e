/*
 * Chooses the preference list item for a module setting from the setting's type, and gives
 * internal setting types no item at all.
 */
package org.lansaza.lib.editor.settings.items

import org.lansaza.lib.editor.settings.BaseRListPrefFragment
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object SettingItemFactory {
    /**
     * The when is an expression with no else branch, so it must name every ModuleSettingType; a
     * newly added constant fails to compile until it is placed in a branch here.
     */
    fun create(
        bpf: BaseRListPrefFragment,
        setting: ModuleSetting<*>,
    ): PrefItem<*, *>? =
        when (setting.type) {
            // These internal types return null, so callers must handle a setting that produces no
            // list item.
            ModuleSettingType.INTERNAL_HIDDEN,
            ModuleSettingType.INTERNAL_MODULE_LIST,
            ModuleSettingType.INTERNAL_EVENT_LIST,
            ModuleSettingType.INTERNAL_GLOBAL_LIST,
            ModuleSettingType.INTERNAL_FLOW_LIST,
            ModuleSettingType.INTERNAL_ANIMATION_LIST,
            ModuleSettingType.INTERNAL_PROPERTY,
            -> null
            ModuleSettingType.NUMBER -> TODO()
            ModuleSettingType.SWITCH -> TODO()
            ModuleSettingType.PROGRESS -> TODO()
            ModuleSettingType.COLOR -> TODO()
            ModuleSettingType.COLOR_GRADIENT -> TODO()
            ModuleSettingType.OPTION -> TODO()
            ModuleSettingType.OPTION_SET -> TODO()
            ModuleSettingType.TEXT_FORMULA -> TODO()
            ModuleSettingType.URI_MOVIE -> TODO()
            ModuleSettingType.URI_BITMAP -> TODO()
            ModuleSettingType.URI_VECTOR -> TODO()
            ModuleSettingType.URI_FONT -> TODO()
            ModuleSettingType.URI_ICON_SET -> TODO()
            ModuleSettingType.FONT_ICON -> TODO()
            ModuleSettingType.TIME_ZONE -> TODO()
            ModuleSettingType.FOLDER -> TODO()
        }
}
