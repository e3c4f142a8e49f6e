package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Switch held as an Int, defaulting to 0, and enabled for every module except MovieModule.
 */
internal class BitmapRemoveBackgroundSetting : (ModuleSettingSpec.ModuleSettingBuilder<Int>) -> Unit {

    override fun invoke(setting: ModuleSettingSpec.ModuleSettingBuilder<Int>) {
        with(setting) {
            type(ModuleSettingType.SWITCH)
            default(0)
            label(R.string.editor_settings_bmp_rmbg)
            icon(R.drawable.ic_action_check)
            enabled(BitmapRemoveBackgroundAvailable())
        }
    }
}
