package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Alpha slider checked against 0..100; the default 100 sits at the top of that range.
 */
internal class BitmapAlphaSetting :
    (ModuleSettingSpec.ModuleSettingBuilder<Int>) -> Unit {

    override fun invoke(setting: ModuleSettingSpec.ModuleSettingBuilder<Int>) {
        with(setting) {
            type(ModuleSettingType.PROGRESS)
            label(R.string.editor_settings_bmp_alpha)
            default(100)
            icon(R.drawable.ic_opacity)
            verify(BitmapAlphaRange())
        }
    }
}
