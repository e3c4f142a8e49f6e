/*
 * Top padding shows off root, and on root only when position_padding_top is non-zero.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal val PADDING_TOP_VISIBILITY = {
    it: ModuleSettingsScope ->
        !it.module.onRoot() || it.getFloat("position_padding_top") != 0f
}
