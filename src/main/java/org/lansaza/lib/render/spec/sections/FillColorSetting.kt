package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'fill color' setting
 */
internal class FillColorSetting private constructor() : (ModuleSetting.Builder) -> Unit {
    fun configureFillColor(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.setType(ModuleSettingType.COLOR)
        moduleSetting.setTitleResId(R.string.editor_settings_layer_fx_fcolor)
        // The default is opaque black in #AARRGGBB form, where alpha FF means fully opaque.
        moduleSetting.setDefaultValue("#FF000000")
        moduleSetting.setEnabledCheck(FillColorVisibility.instance)
        moduleSetting.setIconResId(R.drawable.ic_fg_color)
        // Visible for any LayerFxView module, but editable only when the selected fx uses a foreground
        // color.
        moduleSetting.setVisibilityCheck(FillColorEnabled.instance)
    }

    override fun invoke(moduleSetting: ModuleSetting.Builder) {
        configureFillColor(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = FillColorSetting()
    }
}
