/*
 * Returns true for any render module that is not a MovieModule, so every other module type passes.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.MovieModule
import org.lansaza.lib.render.RenderModule

internal class BitmapRemoveBackgroundAvailable : (RenderModule) -> Boolean {

    override fun invoke(it: RenderModule) = it !is MovieModule
}
