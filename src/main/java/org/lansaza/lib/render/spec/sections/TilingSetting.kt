package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.KEnv
import org.lansaza.lib.options.LayerTileMode
import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources

/**
 * No visibility rule is set here, so off the root layer or without tiling support this setting is
 * only disabled.
 */
fun ModuleSettingBuilder<LayerTileMode>.tiling() {
    type(ModuleSettingType.OPTION)
    icon(AppResources.drawable.ic_tiling)
    default(LayerTileMode.NORMAL)
    name(AppResources.string.editor_settings_layer_tiling)
    // Tiling is only offered on the root layer and where the environment supports it
    enabled { config ->
        config.module.onRoot() && KEnv.getEnvType().hasTiling()
    }
}
