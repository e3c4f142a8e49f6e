/*
 * Configures a builder as a TIME_ZONE setting with its title, icon and default; invoke forwards to
 * configureTimeZone, and @JvmStatic exposes the companion's instance to Java callers as a static
 * field.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'time zone' setting
 */
internal class TimeZoneSetting private constructor() : (ModuleSetting.Builder) -> Unit {
    fun configureTimeZone(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.setType(ModuleSettingType.TIME_ZONE)
        moduleSetting.setTitleResId(R.string.editor_settings_layer_timezone)
        moduleSetting.setDefaultValue("")
        moduleSetting.setIconResId(R.drawable.ic_timezone)
    }

    override fun invoke(moduleSetting: ModuleSetting.Builder) {
        configureTimeZone(moduleSetting)
    }

    companion object {
        /**
         * The companion builds this once, and the private constructor means it is the only
         * instance.
         */
        @JvmStatic
        val instance = TimeZoneSetting()
    }
}
