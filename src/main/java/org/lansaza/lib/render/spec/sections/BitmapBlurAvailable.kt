/*
 * Returns true for any render module that is not a MovieModule, so movie modules are excluded.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.MovieModule
import org.lansaza.lib.render.RenderModule

internal class BitmapBlurAvailable : (RenderModule) -> Boolean {

    override fun invoke(it: RenderModule) = it !is MovieModule
}
