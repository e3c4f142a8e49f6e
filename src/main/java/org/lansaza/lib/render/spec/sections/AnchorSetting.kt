/*
 * Fills a settings builder to describe the anchor option, with its title, icon, default resolver
 * and visibility rule.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.options.AnchorMode
import resources.R

internal val ANCHOR_SETTING = {
    it: ModuleSetting.Builder ->
    it.run {
        type = ModuleSettingType.OPTION
        titleResId = R.string.editor_settings_anchor
        iconResId = R.drawable.ic_position
        // Root modules get the environment's anchor, and all others get CENTER.
        defaultValueResolver = ANCHOR_DEFAULT
        visibilityCheck = ANCHOR_VISIBILITY
    }
}
