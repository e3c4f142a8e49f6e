package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Left padding limited to 0..25. Three checks gate it: index validity, the current value on root,
 * and environment support on root layers.
 */
internal val PADDING_LEFT_SETTING = {
    it: ModuleSettingBuilder<Int> ->
    it.run {
        type = ModuleSettingType.NUMBER
        titleId = R.string.editor_settings_padding_left
        minValue = 0
        iconId = R.drawable.ic_padding_left
        indexValidity = PADDING_LEFT_INDEX
        configVisibility = PADDING_LEFT_VISIBILITY
        moduleVisibility = PADDING_LEFT_ROOT_ONLY
        maxValue = 25
    }
}
