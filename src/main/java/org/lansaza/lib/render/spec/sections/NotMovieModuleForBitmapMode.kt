/*
 * Returns false only for a MovieModule; BitmapModeBitmapSetting passes it as its enable check.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.MovieModule
import org.lansaza.lib.render.RenderModule

internal object NotMovieModuleForBitmapMode : (RenderModule) -> Boolean {
    override fun invoke(it: RenderModule): Boolean = it !is MovieModule
}
