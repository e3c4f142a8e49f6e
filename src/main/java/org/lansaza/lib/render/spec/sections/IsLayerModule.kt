package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.RenderModule

/**
 * An instance of [Function1] to check if a module is a Layer
 */
internal class IsLayerModule private constructor() : (RenderModule) -> Boolean {
    /**
     * Only LayerModule instances, including subclasses, match; every other RenderModule kind
     * returns false.
     */
    override fun invoke(it: RenderModule): Boolean {
        return (it is LayerModule)
    }

    companion object {
        @JvmStatic
        val instance = IsLayerModule()
    }
}
