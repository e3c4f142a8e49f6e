package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.view.LayerFxView

/**
 * An instance of [Function1] to check if the distance setting is visible, that is if the module's view is a [LayerFxView].
 */
internal class DistanceVisibility private constructor() : (RenderModule) -> Boolean {
    /**
     * Matches the other LayerFxView visibility checks, so a module without a LayerFxView never shows
     * distance.
     */
    override fun invoke(it: RenderModule): Boolean {
        return (it.view is LayerFxView)
    }

    companion object {
        @JvmStatic
        val instance = DistanceVisibility()
    }
}
