/*
 * Configures a builder as the location option setting, defaulting to Location.DEFAULT; invoke
 * forwards to configureLocation, and the companion holds the one shared instance.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.Location
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'location' setting
 */
internal class LocationSetting private constructor() : (ModuleSetting.Builder) -> Unit {
    fun configureLocation(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.setType(ModuleSettingType.OPTION)
        moduleSetting.setTitleResId(R.string.editor_settings_layer_location)
        moduleSetting.setDefaultValue(Location.DEFAULT)
        // Location is the only setting in this group that sets canBeFormula, and it turns formula
        // input off.
        moduleSetting.canBeFormula = false
        moduleSetting.setIconResId(R.drawable.ic_location)
    }

    override fun invoke(moduleSetting: ModuleSetting.Builder) {
        configureLocation(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = LocationSetting()
    }
}
