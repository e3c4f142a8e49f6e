/*
 * Fills a ModuleSetting.Builder with the background color setting's type, title, default, icon and
 * two checks; callers apply the shared instance as a function, and invoke forwards to
 * configureBackgroundColor.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'background color' setting
 */
internal class BackgroundColorSetting private constructor() : (ModuleSetting.Builder) -> Unit {
    /**
     * Each call only sets fields on the builder it is given, so the one instance can configure any
     * number of builders.
     */
    fun configureBackgroundColor(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.setType(ModuleSettingType.COLOR)
        moduleSetting.setTitleResId(R.string.editor_settings_layer_fx_bcolor)
        moduleSetting.setDefaultValue("#00000000")
        moduleSetting.setIconResId(R.drawable.ic_bg_color)
        moduleSetting.setEnabledCheck(BackgroundColorVisibility.instance)
        moduleSetting.setVisibilityCheck(BackgroundColorEnabled.instance)
    }

    override fun invoke(moduleSetting: ModuleSetting.Builder) {
        configureBackgroundColor(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = BackgroundColorSetting()
    }
}
