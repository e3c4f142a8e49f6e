package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

// On root modules the padding is only shown once it has a non-zero value
internal val PADDING_LEFT_VISIBILITY = {
    it: ModuleSettingsScope ->
        !it.module.onRoot() || it.getFloat("position_padding_left") != 0f
}
