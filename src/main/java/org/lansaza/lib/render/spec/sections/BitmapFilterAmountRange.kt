/*
 * Accepts a filter amount only from 0 through 100 inclusive and ignores the settings scope.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal class BitmapFilterAmountRange : (ModuleSettingsScope, Int) -> Boolean {

    override fun invoke(config: ModuleSettingsScope, value: Int) =
        value in 0..100
}
