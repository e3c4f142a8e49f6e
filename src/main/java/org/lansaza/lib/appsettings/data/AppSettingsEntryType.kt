package org.lansaza.lib.appsettings.data

/**
 * Kind of a settings row; SettingsAdapter uses the ordinal as the view type.
 */
enum class AppSettingsEntryType {
    SETTINGS_OPTION,
    SETTINGS_SWITCH,
    SETTINGS_HEADER,
    SETTINGS_DIVIDER,
    SETTINGS_NOTICE,
    SETTINGS_WARNING,
    SETTINGS_VERSION_INFO,
    SETTINGS_WEATHER_PLUGIN,
}
