package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.Location
import org.lansaza.lib.render.spec.model.ModuleSetting.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'location' setting
 */
internal class LocationSetting private constructor() : (ModuleSettingBuilder<Location>) -> Unit {
    fun configureLocation(moduleSetting: ModuleSettingBuilder<Location>) {
        moduleSetting.type(ModuleSettingType.OPTION)
        moduleSetting.titleRes(R.string.editor_settings_layer_location)
        moduleSetting.defaultValue(Location.DEFAULT)
        // Location is not marked required here, and Location.DEFAULT is the default value.
        moduleSetting.required(false)
        moduleSetting.iconRes(R.drawable.ic_location)
    }

    /**
     * invoke only delegates, so the function form and a direct configureLocation call give the
     * same spec.
     */
    override fun invoke(moduleSetting: ModuleSettingBuilder<Location>) {
        configureLocation(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = LocationSetting()
    }
}
