package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.view.LayerFxView

/**
 * An instance of [Function1] to check if the blur setting is visible, that is if the module's view is a [LayerFxView].
 */
internal class BlurVisibility private constructor() : (RenderModule) -> Boolean {
    /**
     * Same check as FxVisibility, so blur appears alongside the fx option for LayerFxView modules.
     */
    override fun invoke(it: RenderModule): Boolean {
        return (it.view is LayerFxView)
    }

    companion object {
        @JvmStatic
        val instance = BlurVisibility()
    }
}
