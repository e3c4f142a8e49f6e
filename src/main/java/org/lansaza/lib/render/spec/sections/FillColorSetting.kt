package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'fill color' setting
 */
internal class FillColorSetting private constructor() : (ModuleSettingBuilder<String>) -> Unit {
    fun configureFillColor(moduleSetting: ModuleSettingBuilder<String>) {
        moduleSetting.type(ModuleSettingType.COLOR)
        moduleSetting.titleRes(R.string.editor_settings_layer_fx_fcolor)
        // The default is opaque black in #AARRGGBB form, where alpha FF means fully opaque.
        moduleSetting.defaultValue("#FF000000")
        moduleSetting.visibleIf(FillColorVisibility.instance)
        moduleSetting.iconRes(R.drawable.ic_fg_color)
        // Visible for any FxView module, but editable only when the selected fx uses a foreground
        // color.
        moduleSetting.enabledIf(FillColorEnabled.instance)
    }

    override fun invoke(moduleSetting: ModuleSettingBuilder<String>) {
        configureFillColor(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = FillColorSetting()
    }
}
