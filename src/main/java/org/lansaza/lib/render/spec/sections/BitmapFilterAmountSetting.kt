/*
 * Sets up a progress-type filter amount setting that defaults to 0 and is validated to 0..100.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

internal class BitmapFilterAmountSetting :
    (ModuleSetting.Builder) -> Unit {

    override fun invoke(setting: ModuleSetting.Builder) {
        with(setting) {
            setType(ModuleSettingType.PROGRESS)
            setDefaultValue(0)
            setTitleResId(R.string.editor_settings_bmp_filter_amount)
            validator(BitmapFilterAmountRange())
            setIconResId(R.drawable.ic_amount)
            // Whether the setting is visible depends on another setting's value rather than on the
            // module: BitmapFilterHasAmount reads the filter stored under bitmap_filter and asks
            // whether it has an amount.
            setVisibilityCheck(BitmapFilterHasAmount())
        }
    }
}
