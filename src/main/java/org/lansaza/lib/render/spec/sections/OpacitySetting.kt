/*
 * Builds an opacity progress setting for overlap layer modules with no visibility condition,
 * unlike the filter settings beside it.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R as AppResources

fun ModuleSetting.Builder.opacity() {
    setType(ModuleSettingType.PROGRESS)
    setTitleResId(AppResources.string.editor_settings_bmp_alpha)
    // Defaults to 100, the top of the 0 to 100 range.
    setDefaultValue(100)
    setIconResId(AppResources.drawable.ic_opacity)
    enabledCheck {
        it is OverlapLayerModule
    }
    validator { _, value -> value in (0..100) }
}
