/*
 * Sets up the builder as a progress-type alpha setting with a title, an icon and a default of 100,
 * the upper edge of the range its validator allows.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

internal class BitmapAlphaSetting :
    (ModuleSetting.Builder) -> Unit {

    override fun invoke(setting: ModuleSetting.Builder) {
        with(setting) {
            setType(ModuleSettingType.PROGRESS)
            setTitleResId(R.string.editor_settings_bmp_alpha)
            setDefaultValue(100)
            setIconResId(R.drawable.ic_opacity)
            // BitmapAlphaRange accepts 0 and 100 but rejects -1 or 101.
            validator(BitmapAlphaRange())
        }
    }
}
