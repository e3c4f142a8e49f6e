/*
 * Returns true only for a MovieModule; MoviePickSetting passes it as its enable check.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.MovieModule
import org.lansaza.lib.render.RenderModule

internal object MovieModuleForPick : (RenderModule) -> Boolean {
    override fun invoke(it: RenderModule): Boolean = it is MovieModule
}
