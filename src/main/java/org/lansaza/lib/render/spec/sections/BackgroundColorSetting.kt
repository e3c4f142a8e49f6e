package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'background color' setting
 */
internal class BackgroundColorSetting private constructor() : (ModuleSettingBuilder<String>) -> Unit {
    fun configureBackgroundColor(moduleSetting: ModuleSettingBuilder<String>) {
        moduleSetting.type(ModuleSettingType.COLOR)
        moduleSetting.titleRes(R.string.editor_settings_layer_fx_bcolor)
        // The default #00000000 has alpha 00 in #AARRGGBB form, so it is fully transparent.
        moduleSetting.defaultValue("#00000000")
        moduleSetting.iconRes(R.drawable.ic_bg_color)
        moduleSetting.visibleIf(BackgroundColorVisibility.instance)
        // Editable only when the selected fx reports hasBgColor; otherwise the setting is shown
        // but disabled.
        moduleSetting.enabledIf(BackgroundColorEnabled.instance)
    }

    override fun invoke(moduleSetting: ModuleSettingBuilder<String>) {
        configureBackgroundColor(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = BackgroundColorSetting()
    }
}
