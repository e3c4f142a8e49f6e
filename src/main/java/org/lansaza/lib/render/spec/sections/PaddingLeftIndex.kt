package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

// Only non-negative values are accepted
internal val PADDING_LEFT_INDEX = {
    config: ModuleConfig, index: Int ->
        (index >= 0)
}
