package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

/**
 * Hides the X offset setting when the module reports no offset.
 */
internal val OFFSET_X_VISIBILITY = {
    it: ModuleConfig ->
    it.module.hasOffset()
}
