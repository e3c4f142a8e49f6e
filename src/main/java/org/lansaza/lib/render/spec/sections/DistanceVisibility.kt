package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.view.FxView

/**
 * An instance of [Function1] to check if the distance setting is visible, that is if the module's view is an [FxView].
 */
internal class DistanceVisibility private constructor() : (RenderModule) -> Boolean {
    /**
     * Matches the other FxView visibility checks, so a module without an FxView never shows
     * distance.
     */
    override fun invoke(it: RenderModule): Boolean {
        return (it.view is FxView)
    }

    companion object {
        @JvmStatic
        val instance = DistanceVisibility()
    }
}
