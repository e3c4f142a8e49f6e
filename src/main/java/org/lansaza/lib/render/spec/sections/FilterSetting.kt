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

/**
 * The layer's colour filter: visible only for overlap layer modules, matching the amount and color
 * settings that read the filter section.
 */
fun ModuleSettingSpec.ModuleSettingBuilder<BitmapColorFilter>.filter() {
    type(ModuleSettingType.OPTION)
    name(resources.AppResources.string.editor_settings_bmp_filter)
    icon(resources.AppResources.drawable.ic_filter)
    default(BitmapColorFilter.NONE)
    visibility {
        it is org.lansaza.lib.render.OverlapLayerModule
    }
}
