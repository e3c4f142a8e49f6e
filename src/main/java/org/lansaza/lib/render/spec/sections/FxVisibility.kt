package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.view.LayerFxView

/**
 * An instance of [Function1] to check if the fx setting is visible, that is if the module's view is a [LayerFxView].
 */
internal class FxVisibility private constructor() : (RenderModule) -> Boolean {
    /**
     * Same LayerFxView test as the fill, background, blur and distance visibility checks, so keep them
     * aligned.
     */
    override fun invoke(it: RenderModule): Boolean {
        return (it.view is LayerFxView)
    }

    companion object {
        @JvmStatic
        val instance = FxVisibility()
    }
}
