package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the color filter setting builder.
 */
internal object FilterSetting {
    fun configureFilterSetting(moduleSetting: ModuleSettingSpec.ModuleSettingBuilder<org.lansaza.lib.options.BitmapColorFilter>) {
        moduleSetting.run {
            setTitle(R.string.editor_settings_bmp_filter)
            setType(ModuleSettingType.OPTION)
            // With NONE as default, FilterAmountVisibility shows the amount only when the chosen
            // filter's hasAmount() returns true.
            setDefaultValue(BitmapColorFilter.NONE)
            setIcon(R.drawable.ic_filter)
            setVisibleWhen(FilterVisibility)
        }
    }
}
