/*
 * Sets up a color setting for the bitmap filter with a default of the hex color string #FFFF0000.
 * It is visible only when the filter stored under bitmap_filter reports hasColor, which
 * BitmapFilterHasColor checks against the current scope.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

internal class BitmapFilterColorSetting :
    (ModuleSetting.Builder) -> Unit {

    override fun invoke(setting: ModuleSetting.Builder) {
        with(setting) {
            setType(ModuleSettingType.COLOR)
            setTitleResId(R.string.editor_settings_bmp_filter_color)
            setDefaultValue("#FFFF0000")
            setIconResId(R.drawable.ic_filter_color)
            setVisibilityCheck(BitmapFilterHasColor())
        }
    }
}
