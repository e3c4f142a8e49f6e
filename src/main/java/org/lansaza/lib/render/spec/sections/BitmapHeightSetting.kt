/*
 * Sets up a numeric height setting that defaults to 100, uses a step of 5 and is validated by
 * BitmapHeightRange.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

internal class BitmapHeightSetting :
    (ModuleSetting.Builder) -> Unit {

    override fun invoke(setting: ModuleSetting.Builder) {
        with(setting) {
            setType(ModuleSettingType.NUMBER)
            // The default of 100 lies inside the 1..9998 range that BitmapHeightRange accepts.
            setDefaultValue(100)
            setTitleResId(R.string.editor_settings_bmp_height)
            validator(BitmapHeightRange())
            setStep(5)
            setIconResId(R.drawable.ic_height)
            // The setting is shown only when the scale mode stored under bitmap_scale_mode reports
            // hasHeight.
            setVisibilityCheck(BitmapScaleModeHasHeight())
        }
    }
}
