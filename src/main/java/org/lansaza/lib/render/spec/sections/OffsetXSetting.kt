package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Numeric X offset from 0 in steps of 20, shown only while the module has an offset.
 */
internal val OFFSET_X_SETTING = {
    it: ModuleSetting.Builder ->
    it.run {
        type = ModuleSettingType.NUMBER
        titleResId = R.string.editor_settings_offset_x
        iconResId = R.drawable.ic_offset_x
        visibilityCheck = OFFSET_X_VISIBILITY
        defaultValue = 0
        step = 20
    }
}
