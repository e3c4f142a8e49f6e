package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

// On root modules the padding is only shown once it has a non-zero value
internal val PADDING_LEFT_VISIBILITY = {
    it: ModuleConfig ->
        !it.module.onRoot() || it.floatValue("position_padding_left") != 0f
}
