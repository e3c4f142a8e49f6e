/*
 * Accepts a right padding index of 0 or above, so -1 is rejected.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal val PADDING_RIGHT_INDEX = {
    config: ModuleSettingsScope, index: Int ->
        (index >= 0)
}
