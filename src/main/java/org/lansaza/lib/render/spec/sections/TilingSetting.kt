package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.KEnv
import org.lansaza.lib.options.LayerTileMode
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R as AppResources

/**
 * No visibility rule is set here, so off the root layer or without tiling support this setting is
 * only disabled.
 */
fun ModuleSetting.Builder.tiling() {
    setType(ModuleSettingType.OPTION)
    setIconResId(AppResources.drawable.ic_tiling)
    setDefaultValue(LayerTileMode.NORMAL)
    setTitleResId(AppResources.string.editor_settings_layer_tiling)
    // Tiling is only offered on the root layer and where the environment supports it
    visibilityCheck { config ->
        config.module.onRoot() && KEnv.getEnvType().hasTiling()
    }
}
