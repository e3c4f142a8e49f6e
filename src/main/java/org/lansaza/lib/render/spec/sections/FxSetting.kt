/*
 * Configures a builder as the fx option setting, with LayerFx.NONE as the default, FxVisibility as
 * the enabled check and DropShadowDefault as the options provider; invoke forwards to configureFx.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'fx' setting
 */
internal class FxSetting private constructor() : (ModuleSetting.Builder) -> Unit {
    fun configureFx(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.setType(ModuleSettingType.OPTION)
        moduleSetting.setDefaultValue(LayerFx.NONE)
        moduleSetting.setTitleResId(R.string.editor_settings_layer_fx)
        // Shown only for modules whose view is a LayerFxView; see FxVisibility.
        moduleSetting.setEnabledCheck(FxVisibility.instance)
        moduleSetting.setIconResId(R.drawable.ic_fx)
        // The provider yields only DROP_SHADOW for root modules when the environment has no unique
        // bitmap, and an empty list otherwise.
        moduleSetting.setOptionsProvider(DropShadowDefault.instance)
    }

    override fun invoke(moduleSetting: ModuleSetting.Builder) {
        configureFx(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = FxSetting()
    }
}
