package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule

/**
 * Default of the wallpaper color: the background colour of the module's preset style.
 */
internal object WallpaperColorDefault : (RenderModule) -> Any {
    override fun invoke(module: RenderModule): Any = module.presetStyle.getDefaultBgColor()
}
