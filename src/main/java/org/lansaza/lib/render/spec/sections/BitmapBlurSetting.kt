package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Blur number, 0..100 in steps of 5, default 0; BitmapBlurAvailable turns it off for MovieModule.
 */
internal class BitmapBlurSetting :
    (ModuleSettingSpec.ModuleSettingBuilder<Int>) -> Unit {

    override fun invoke(setting: ModuleSettingSpec.ModuleSettingBuilder<Int>) {
        with(setting) {
            type(ModuleSettingType.NUMBER)
            default(0)
            label(R.string.editor_settings_bmp_blur)
            verify(BitmapBlurRange())
            icon(R.drawable.ic_blur)
            minStep(5)
            enabled(BitmapBlurAvailable())
        }
    }
}
