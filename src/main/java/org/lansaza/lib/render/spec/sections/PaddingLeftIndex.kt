package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

// Only non-negative values are accepted
internal val PADDING_LEFT_INDEX = {
    config: ModuleSettingsScope, index: Int ->
        (index >= 0)
}
