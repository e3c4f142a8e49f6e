/*
 * Reads the BitmapColorFilter stored under the key bitmap_filter from the scope and returns that
 * filter's hasAmount result.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal class BitmapFilterHasAmount : (ModuleSettingsScope) -> Boolean {
    override fun invoke(it: ModuleSettingsScope) =
        it.getValue(BitmapColorFilter::class.java, "bitmap_filter").hasAmount()
}
