package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Spec for 'blur' setting
 */
internal class BlurSetting private constructor() : (ModuleSettingBuilder<Int>) -> Unit {
    fun configureBlur(moduleSetting: ModuleSettingBuilder<Int>) {
        moduleSetting.type(ModuleSettingType.NUMBER)
        moduleSetting.titleRes(R.string.editor_settings_fx_shadow_blur)
        moduleSetting.defaultValue(0)
        // IsValidPercent accepts only 0 to 100 inclusive, so the default 0 passes. step(10) sets
        // an increment of 10.
        moduleSetting.validator(IsValidPercent.instance)
        moduleSetting.step(10)
        moduleSetting.visibleIf(BlurVisibility.instance)
        moduleSetting.iconRes(R.drawable.ic_rotate_radius)
        // Disabled unless the selected fx has a radius.
        moduleSetting.enabledIf(BlurEnabled.instance)
    }

    override fun invoke(moduleSetting: ModuleSettingBuilder<Int>) {
        configureBlur(moduleSetting)
    }

    companion object {
        @JvmStatic
        val instance = BlurSetting()
    }
}
