package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'time zone' setting
 */
internal class TimeZoneSetting private constructor() : (ModuleSettingBuilder<String>) -> Unit {
    /**
     * The type is TIME_ZONE and the default is an empty string. Unlike LocationSetting, required
     * is never set here.
     */
    fun configureTimeZone(moduleSetting: ModuleSettingBuilder<String>) {
        moduleSetting.type(ModuleSettingType.TIME_ZONE)
        moduleSetting.titleRes(R.string.editor_settings_layer_timezone)
        moduleSetting.defaultValue("")
        moduleSetting.iconRes(R.drawable.ic_timezone)
    }

    /**
     * Delegates so both entry points configure the setting identically.
     */
    override fun invoke(moduleSetting: ModuleSettingBuilder<String>) {
        configureTimeZone(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = TimeZoneSetting()
    }
}
