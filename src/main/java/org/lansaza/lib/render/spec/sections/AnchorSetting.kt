package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.options.AnchorMode
import resources.R

/**
 * Anchor option whose default comes from ANCHOR_DEFAULT, and which is hidden unless the module has
 * gravity.
 */
internal val ANCHOR_SETTING = {
    it: ModuleSettingBuilder<AnchorMode> ->
    it.run {
        type = ModuleSettingType.OPTION
        titleId = R.string.editor_settings_anchor
        iconId = R.drawable.ic_position
        defaultValue = ANCHOR_DEFAULT
        configVisibility = ANCHOR_VISIBILITY
    }
}
