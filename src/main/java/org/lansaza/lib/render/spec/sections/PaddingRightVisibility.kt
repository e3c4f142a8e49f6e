/*
 * Always shown off root, and on root only while position_padding_right is non-zero.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal val PADDING_RIGHT_VISIBILITY = {
    it: ModuleSettingsScope ->
        !it.module.onRoot() || it.getFloat("position_padding_right") != 0f
}
