/*
 * Shows the anchor setting only for modules that report having gravity.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal val ANCHOR_VISIBILITY = { it: ModuleSettingsScope ->
    it.module.hasGravity()
}
