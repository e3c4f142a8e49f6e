/*
 * Builds a progress setting for the shadow direction of layers whose view is a LayerFxView,
 * visible under the same "config_fx" distance condition as the shadow distance setting.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.view.LayerFxView
import resources.R as AppResources

fun ModuleSetting.Builder.fxDirection() {
    setType(ModuleSettingType.PROGRESS)
    setDefaultValue(0)
    setTitleResId(AppResources.string.editor_settings_fx_shadow_direction)
    // Covers 0 to 360 inclusive, so 0 and 360 both pass.
    validator { _, value -> value in (0..360) }
    enabledCheck { it.view is LayerFxView }
    setIconResId(AppResources.drawable.ic_rotate_offset)
    // Editable only while the "config_fx" section has a distance, like the shadow distance.
    visibilityCheck { config ->
        config.getValue(LayerFx::class.java, "config_fx").hasDistance()
    }
}
