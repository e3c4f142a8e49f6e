package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

/**
 * Checks the config's module. Returning false hides the anchor option.
 */
internal val ANCHOR_VISIBILITY = { it: ModuleConfig ->
    it.module.hasGravity()
}
