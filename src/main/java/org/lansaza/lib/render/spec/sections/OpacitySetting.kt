package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources

fun ModuleSettingBuilder<Int>.opacity() {
    type(ModuleSettingType.PROGRESS)
    name(AppResources.string.editor_settings_bmp_alpha)
    // Default sits at 100, the upper end of the range checked below.
    default(100)
    icon(AppResources.drawable.ic_opacity)
    visibility {
        // Only overlap layer modules show this setting.
        it is OverlapLayerModule
    }
    range { _, value -> value in (0..100) }
}
