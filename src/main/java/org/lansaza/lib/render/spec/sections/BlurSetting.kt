package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the blur radius setting builder.
 */
internal object BlurSetting {
    fun configureBlurSetting(moduleSetting: ModuleSettingSpec.ModuleSettingBuilder<Int>) {
        moduleSetting.run {
            setTitle(R.string.editor_settings_bmp_blur)
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(0)
            // The default 0 and steps of 5 stay within the 0..200 range the validator accepts.
            setValidator(BlurRadiusValidator::isValidBlurRadius)
            setStepSize(5)
            setIcon(R.drawable.ic_blur)
            // Shown only when background_type is IMAGE.
            setVisibleWhen(BlurSettingVisibility)
        }
    }

    /**
     * The fx shadow blur: a percent in steps of 10, enabled only when the selected fx has a radius.
     */
    fun configureBlur(moduleSetting: org.lansaza.lib.render.spec.model.ModuleSetting.ModuleSettingBuilder<Int>) {
        moduleSetting.type(ModuleSettingType.NUMBER)
        moduleSetting.titleRes(resources.R.string.editor_settings_fx_shadow_blur)
        moduleSetting.defaultValue(0)
        moduleSetting.validator(IsValidPercent.instance)
        moduleSetting.step(10)
        moduleSetting.visibleIf(BlurVisibility.instance)
        moduleSetting.iconRes(resources.R.drawable.ic_rotate_radius)
        moduleSetting.enabledIf(BlurEnabled.instance)
    }
}
