package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources

fun ModuleSettingBuilder<Int>.filterAmount() {
    type(ModuleSettingType.PROGRESS)
    default(0)
    name(AppResources.string.editor_settings_bmp_filter_amount)
    icon(AppResources.drawable.ic_amount)
    // Amount is limited to 0..100 inclusive; the default of 0 is the lower bound.
    range { _, value -> value in (0..100) }
    visibility { it is OverlapLayerModule }
    // Editable only when the "config_filter" section has an amount.
    enabled { config ->
        config.optionSection(BitmapColorFilter::class.java, "config_filter")
            .hasAmount()
    }
}
