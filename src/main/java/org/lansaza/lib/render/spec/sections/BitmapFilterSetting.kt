package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Defaults to NONE. The amount and color settings read "bitmap_filter" to decide whether they are
 * shown.
 */
internal class BitmapFilterSetting :
    (ModuleSettingSpec.ModuleSettingBuilder<BitmapColorFilter>) -> Unit {

    override fun invoke(setting: ModuleSettingSpec.ModuleSettingBuilder<BitmapColorFilter>) {
        with(setting) {
            type(ModuleSettingType.OPTION)
            label(R.string.editor_settings_bmp_filter)
            default(BitmapColorFilter.NONE)
            icon(R.drawable.ic_filter)
        }
    }
}
