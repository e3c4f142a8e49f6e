package org.lansaza.lib.render.spec.model

/**
 * Type of a module setting, it tells which editor the setting gets.
 * Internal types have no name, icon nor editor.
 *
 * The order is fixed: PresetSettingsEntryFactory matches types by position.
 */
enum class ModuleSettingType(val isInternal: Boolean = false) {
    INTERNAL_HIDDEN(true),
    INTERNAL_MODULE_LIST(true),
    INTERNAL_EVENT_LIST(true),
    INTERNAL_GLOBAL_LIST(true),
    INTERNAL_ANIMATION_LIST(true),
    INTERNAL_FLOW_LIST(true),
    INTERNAL_PROPERTY(true),
    NUMBER,
    SWITCH,
    PROGRESS,
    COLOR,
    COLOR_GRADIENT,
    OPTION,
    OPTION_SET,
    TEXT_FORMULA,
    URI_MOVIE,
    URI_BITMAP,
    URI_VECTOR,
    URI_FONT,
    URI_ICON_SET,
    FONT_ICON,
    TIME_ZONE,
    FOLDER,
}
