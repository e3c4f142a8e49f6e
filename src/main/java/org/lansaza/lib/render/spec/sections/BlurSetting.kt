/*
 * Fills a passed ModuleSetting.Builder with one of two numeric settings. The first is the
 * background blur radius, limited to 0..200 and shown only while background_type is IMAGE. The
 * second is an fx shadow blur with step 10, whose enabled and visibility checks come from two
 * separate predicate objects.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the blur radius setting builder.
 */
internal object BlurSetting {
    fun configureBlurSetting(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.run {
            setTitleResId(R.string.editor_settings_bmp_blur)
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(0)
            // BlurRadiusValidator accepts only 0 to 200 inclusive, so 200 passes and 205 fails.
            setValidator(BlurRadiusValidator::isValidBlurRadius)
            setStep(5)
            setIconResId(R.drawable.ic_blur)
            setVisibilityCheck(BlurSettingVisibility)
        }
    }

    /**
     * The fx shadow blur: a percent in steps of 10, enabled only when the selected fx has a radius.
     */
    fun configureBlur(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.setType(ModuleSettingType.NUMBER)
        moduleSetting.setTitleResId(resources.R.string.editor_settings_fx_shadow_blur)
        moduleSetting.setDefaultValue(0)
        moduleSetting.validator(IsValidPercent.instance)
        moduleSetting.setStep(10)
        // The enabled check and the visibility check are separate predicates, each given its own
        // object.
        moduleSetting.setEnabledCheck(BlurVisibility.instance)
        moduleSetting.setIconResId(resources.R.drawable.ic_rotate_radius)
        moduleSetting.setVisibilityCheck(BlurEnabled.instance)
    }
}
