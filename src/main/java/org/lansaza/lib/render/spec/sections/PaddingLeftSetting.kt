package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Left padding from 0 in steps of 25. Three checks gate it: index validity, the current value on root,
 * and environment support on root layers.
 */
internal val PADDING_LEFT_SETTING = {
    it: ModuleSetting.Builder ->
    it.run {
        type = ModuleSettingType.NUMBER
        titleResId = R.string.editor_settings_padding_left
        defaultValue = 0
        iconResId = R.drawable.ic_padding_left
        validator = PADDING_LEFT_INDEX
        visibilityCheck = PADDING_LEFT_VISIBILITY
        enabledCheck = PADDING_LEFT_ROOT_ONLY
        step = 25
    }
}
