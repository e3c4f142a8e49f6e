package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.view.LayerFxView

/**
 * An instance of [Function1] to check if the fill color setting is visible, that is if the module's view is a [LayerFxView].
 */
internal class FillColorVisibility private constructor() : (RenderModule) -> Boolean {
    /**
     * Depends only on the view type, not on the selected fx. Enabling is decided by
     * FillColorEnabled.
     */
    override fun invoke(it: RenderModule): Boolean {
        return (it.view is LayerFxView)
    }

    companion object {
        @JvmStatic
        val instance = FillColorVisibility()
    }
}
