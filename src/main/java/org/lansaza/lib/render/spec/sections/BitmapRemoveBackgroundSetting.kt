/*
 * Sets up a switch setting for background removal with an integer default of 0.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

internal class BitmapRemoveBackgroundSetting : (ModuleSetting.Builder) -> Unit {

    override fun invoke(setting: ModuleSetting.Builder) {
        with(setting) {
            setType(ModuleSettingType.SWITCH)
            setDefaultValue(0)
            setTitleResId(R.string.editor_settings_bmp_rmbg)
            setIconResId(R.drawable.ic_action_check)
            // Enablement depends on the module type, so a MovieModule fails this check because
            // BitmapRemoveBackgroundAvailable rejects it.
            setEnabledCheck(BitmapRemoveBackgroundAvailable())
        }
    }
}
