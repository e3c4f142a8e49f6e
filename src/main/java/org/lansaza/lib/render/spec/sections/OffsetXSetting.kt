package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Numeric X offset limited to 0..20, shown only while the module has an offset.
 */
internal val OFFSET_X_SETTING = {
    it: ModuleSettingBuilder<Int> ->
    it.run {
        type = ModuleSettingType.NUMBER
        titleId = R.string.editor_settings_offset_x
        iconId = R.drawable.ic_offset_x
        configVisibility = OFFSET_X_VISIBILITY
        minValue = 0
        maxValue = 20
    }
}
