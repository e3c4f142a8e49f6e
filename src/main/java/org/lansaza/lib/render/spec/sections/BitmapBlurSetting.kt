/*
 * Sets up a numeric blur setting that defaults to 0, is checked against 0..100 by BitmapBlurRange
 * and uses a step of 5.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

internal class BitmapBlurSetting :
    (ModuleSetting.Builder) -> Unit {

    override fun invoke(setting: ModuleSetting.Builder) {
        with(setting) {
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(0)
            setTitleResId(R.string.editor_settings_bmp_blur)
            validator(BitmapBlurRange())
            setIconResId(R.drawable.ic_blur)
            setStep(5)
            // Enablement depends on the module type, so a MovieModule fails this check because
            // BitmapBlurAvailable rejects it.
            setEnabledCheck(BitmapBlurAvailable())
        }
    }
}
