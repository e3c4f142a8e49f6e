package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

/**
 * On root modules the right padding appears only once it is non-zero.
 */
internal val PADDING_RIGHT_VISIBILITY = {
    it: ModuleConfig ->
        !it.module.onRoot() || it.floatValue("position_padding_right") != 0f
}
