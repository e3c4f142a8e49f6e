package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Height number setting, defaulting to 100 and moving in steps of 5.
 */
internal class BitmapHeightSetting :
    (ModuleSettingSpec.ModuleSettingBuilder<Int>) -> Unit {

    override fun invoke(setting: ModuleSettingSpec.ModuleSettingBuilder<Int>) {
        with(setting) {
            type(ModuleSettingType.NUMBER)
            default(100)
            label(R.string.editor_settings_bmp_height)
            verify(BitmapHeightRange())
            minStep(5)
            icon(R.drawable.ic_height)
            // Shown only while the selected scale mode reports a height.
            filter(BitmapScaleModeHasHeight())
        }
    }
}
