package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Numeric Y offset from 0 in steps of 20. Its visibility is decided from the module itself rather than
 * its config.
 */
internal val OFFSET_Y_SETTING = {
    it: ModuleSetting.Builder ->
    it.run {
        type = ModuleSettingType.NUMBER
        titleResId = R.string.editor_settings_offset_y
        iconResId = R.drawable.ic_offset_y
        enabledCheck = OFFSET_Y_VISIBILITY
        defaultValue = 0
        step = 20
    }
}
