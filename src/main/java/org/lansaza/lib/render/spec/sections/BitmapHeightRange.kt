/*
 * Accepts heights from 1 through 9998, because until leaves out 9999 and the range begins at 1, so
 * 0 fails.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal class BitmapHeightRange : (ModuleSettingsScope, Int) -> Boolean {

    override fun invoke(config: ModuleSettingsScope, value: Int) =
        (1 until 9999).contains(value)
}
