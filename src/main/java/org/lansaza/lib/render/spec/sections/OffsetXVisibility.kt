/*
 * Shows the X offset setting only while the module reports an offset.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal val OFFSET_X_VISIBILITY = {
    it: ModuleSettingsScope ->
    it.module.hasOffset()
}
