package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.BitmapModule
import org.lansaza.lib.render.MovieModule
import org.lansaza.lib.render.RenderModule

/**
 * Module filter applicable only to BitmapModule or MovieModule modules
 */
internal class BitmapOrMovieFilter : (RenderModule) -> Boolean {
    override fun invoke(it: RenderModule) =
        it is BitmapModule || it is MovieModule

}
