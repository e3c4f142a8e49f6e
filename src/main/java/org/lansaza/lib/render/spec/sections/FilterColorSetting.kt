package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources

fun ModuleSettingBuilder<String>.filterColor() {
    type(ModuleSettingType.COLOR)
    icon(AppResources.drawable.ic_filter_color)
    name(AppResources.string.editor_settings_bmp_filter_color)
    // Color string in #AARRGGBB form; this default is opaque red.
    default("#FFFF0000")
    visibility { it is OverlapLayerModule }
    // Editable only when the "config_filter" section uses a color.
    enabled { config ->
        config.optionSection(BitmapColorFilter::class.java, "config_filter")
            .hasColor()
    }
}
