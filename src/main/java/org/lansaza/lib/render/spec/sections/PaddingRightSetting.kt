package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Right padding mirrors left padding: from 0 in steps of 25, non-negative index, and the same root gating by
 * value and environment.
 */
internal val PADDING_RIGHT_SETTING = {
    it: ModuleSetting.Builder ->
    it.run {
        type = ModuleSettingType.NUMBER
        titleResId = R.string.editor_settings_padding_right
        defaultValue = 0
        iconResId = R.drawable.ic_padding_right
        validator = PADDING_RIGHT_INDEX
        visibilityCheck = PADDING_RIGHT_VISIBILITY
        enabledCheck = PADDING_RIGHT_ROOT_ONLY
        step = 25
    }
}
