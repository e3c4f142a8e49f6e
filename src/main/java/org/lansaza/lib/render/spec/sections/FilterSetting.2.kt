package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources

fun ModuleSettingBuilder<BitmapColorFilter>.filter() {
    type(ModuleSettingType.OPTION)
    name(AppResources.string.editor_settings_bmp_filter)
    icon(AppResources.drawable.ic_filter)
    default(BitmapColorFilter.NONE)
    // Visible only for overlap layer modules, matching the amount and color settings that read the
    // filter section.
    visibility {
        it is OverlapLayerModule
    }
}
