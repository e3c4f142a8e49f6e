/*
 * Builds a numeric shadow distance setting for LayerFxView layers, shown only while "config_fx"
 * has a distance.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.view.LayerFxView
import resources.R as AppResources

fun ModuleSetting.Builder.fxDistance() {
    setType(ModuleSettingType.NUMBER)
    setTitleResId(AppResources.string.editor_settings_fx_shadow_distance)
    setDefaultValue(0)
    // The validator accepts any value from 0 to 100, even 55, which is not a multiple of the step
    // set below.
    validator { _, value -> value in (0..100) }
    setStep(10)
    setIconResId(AppResources.drawable.ic_distance)
    enabledCheck { it.view is LayerFxView }
    visibilityCheck { config ->
        config.getValue(LayerFx::class.java, "config_fx").hasDistance()
    }
}
