package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Color setting held as a string, shown only when the selected filter reports that it uses a
 * color.
 */
internal class BitmapFilterColorSetting :
    (ModuleSettingSpec.ModuleSettingBuilder<String>) -> Unit {

    override fun invoke(setting: ModuleSettingSpec.ModuleSettingBuilder<String>) {
        with(setting) {
            type(ModuleSettingType.COLOR)
            label(R.string.editor_settings_bmp_filter_color)
            default("#FFFF0000")
            icon(R.drawable.ic_filter_color)
            filter(BitmapFilterHasColor())
        }
    }
}
