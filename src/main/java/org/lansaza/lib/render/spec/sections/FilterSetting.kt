package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the color filter setting builder.
 */
internal object FilterSetting {
    fun configureFilterSetting(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.run {
            setTitleResId(R.string.editor_settings_bmp_filter)
            setType(ModuleSettingType.OPTION)
            // With NONE as default, FilterAmountVisibility shows the amount only when the chosen
            // filter's hasAmount() returns true.
            setDefaultValue(BitmapColorFilter.NONE)
            setIconResId(R.drawable.ic_filter)
            setVisibilityCheck(FilterVisibility)
        }
    }
}

/**
 * The layer's colour filter: visible only for overlap layer modules, matching the amount and color
 * settings that read the filter section.
 */
fun ModuleSetting.Builder.filter() {
    setType(ModuleSettingType.OPTION)
    setTitleResId(resources.R.string.editor_settings_bmp_filter)
    setIconResId(resources.R.drawable.ic_filter)
    setDefaultValue(BitmapColorFilter.NONE)
    enabledCheck {
        it is org.lansaza.lib.render.OverlapLayerModule
    }
}
