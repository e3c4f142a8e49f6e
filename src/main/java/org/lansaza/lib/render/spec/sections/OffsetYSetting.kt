package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Numeric Y offset limited to 0..20. Its visibility is decided from the module itself rather than
 * its config.
 */
internal val OFFSET_Y_SETTING = {
    it: ModuleSettingBuilder<Int> ->
    it.run {
        type = ModuleSettingType.NUMBER
        titleId = R.string.editor_settings_offset_y
        iconId = R.drawable.ic_offset_y
        moduleVisibility = OFFSET_Y_VISIBILITY
        minValue = 0
        maxValue = 20
    }
}
