package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

/**
 * Negative indexes are rejected, while zero and above are valid.
 */
internal val PADDING_TOP_INDEX = {
    config: ModuleConfig, index: Int ->
        (index  >= 0)
}
