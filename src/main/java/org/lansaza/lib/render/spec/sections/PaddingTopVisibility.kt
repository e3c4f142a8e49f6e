package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

/**
 * Non-root modules always show top padding. Root modules show it only when it is non-zero.
 */
internal val PADDING_TOP_VISIBILITY = {
    it: ModuleConfig ->
        !it.module.onRoot() || it.floatValue("position_padding_top") != 0f
}
