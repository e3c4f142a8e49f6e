/*
 * Top padding validator where any index of zero or more passes and negatives fail.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal val PADDING_TOP_INDEX = {
    config: ModuleSettingsScope, index: Int ->
        (index  >= 0)
}
