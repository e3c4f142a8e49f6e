/*
 * Sets up an option-type setting for choosing a bitmap color filter, with BitmapColorFilter.NONE
 * as the default. The amount and color settings read a BitmapColorFilter under bitmap_filter to
 * decide whether they are shown.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

internal class BitmapFilterSetting :
    (ModuleSetting.Builder) -> Unit {

    override fun invoke(setting: ModuleSetting.Builder) {
        with(setting) {
            setType(ModuleSettingType.OPTION)
            setTitleResId(R.string.editor_settings_bmp_filter)
            setDefaultValue(BitmapColorFilter.NONE)
            setIconResId(R.drawable.ic_filter)
        }
    }
}
