package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.view.FxView
import resources.AppResources

fun ModuleSettingBuilder<Int>.fxDistance() {
    type(ModuleSettingType.NUMBER)
    name(AppResources.string.editor_settings_fx_shadow_distance)
    default(0)
    // Distance is held between 0 and 100 inclusive.
    range { _, value -> value in (0..100) }
    stepValue(10)
    icon(AppResources.drawable.ic_distance)
    visibility { it.view is FxView }
    // Editable only when the "config_fx" section reports a distance.
    enabled { config ->
        config.optionSection(LayerFx::class.java, "config_fx").hasDistance()
    }
}
