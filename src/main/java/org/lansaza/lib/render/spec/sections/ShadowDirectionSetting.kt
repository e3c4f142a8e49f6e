package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources

fun ModuleSettingBuilder<Int>.fxDirection() {
    type(ModuleSettingType.PROGRESS)
    default(0)
    name(AppResources.string.editor_settings_fx_shadow_direction)
    // Both ends pass the check, so 0 and 360 are accepted.
    range { _, value -> value in (0..360) }
    visibility { !it.isStaticAndSingleModule() }
    icon(AppResources.drawable.ic_rotate_offset)
    // Editable only while the "config_fx" section has filters or a shadow.
    enabled { config ->
        config.optionSection(LayerFx::class.java, "config_fx")
            .let { it.hasFilters() || it.hasShadow() }
    }
}
