/*
 * Accepts 1 to 9998 and ignores the scope; `until` excludes 9999, so 0 and 9999 fail.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal object WidthRange : (ModuleSettingsScope, Int) -> Boolean {
    override fun invoke(config: ModuleSettingsScope, int: Int): Boolean {
        return int in 1 until 9999
    }
}
