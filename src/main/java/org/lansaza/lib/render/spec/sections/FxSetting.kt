package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSetting.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'fx' setting
 */
internal class FxSetting private constructor() : (ModuleSettingBuilder<LayerFx>) -> Unit {
    fun configureFx(moduleSetting: ModuleSettingBuilder<LayerFx>) {
        moduleSetting.type(ModuleSettingType.OPTION)
        moduleSetting.defaultValue(LayerFx.NONE)
        moduleSetting.titleRes(R.string.editor_settings_layer_fx)
        // Shown only for modules whose view is an FxView; see FxVisibility.
        moduleSetting.visibleIf(FxVisibility.instance)
        moduleSetting.iconRes(R.drawable.ic_fx)
        // Options are computed per module config. Root modules without a unique bitmap get
        // DROP_SHADOW; all others get an empty list.
        moduleSetting.options(DropShadowDefault.instance)
    }

    override fun invoke(moduleSetting: ModuleSettingBuilder<LayerFx>) {
        configureFx(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = FxSetting()
    }
}
