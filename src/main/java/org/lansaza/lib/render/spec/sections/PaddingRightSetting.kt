package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Right padding mirrors left padding: range 0..25, non-negative index, and the same root gating by
 * value and environment.
 */
internal val PADDING_RIGHT_SETTING = {
    it: ModuleSettingBuilder<Int> ->
    it.run {
        type = ModuleSettingType.NUMBER
        titleId = R.string.editor_settings_padding_right
        minValue = 0
        iconId = R.drawable.ic_padding_right
        indexValidity = PADDING_RIGHT_INDEX
        configVisibility = PADDING_RIGHT_VISIBILITY
        moduleVisibility = PADDING_RIGHT_ROOT_ONLY
        maxValue = 25
    }
}
