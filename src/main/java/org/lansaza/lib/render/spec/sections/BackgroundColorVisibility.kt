package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.view.LayerFxView

/**
 * An instance of [Function1] to check if the background color setting is visible, that is if the module's view is a [LayerFxView].
 */
internal class BackgroundColorVisibility private constructor() : (RenderModule) -> Boolean {
    /**
     * Visible for every LayerFxView module, even when the selected fx has no background color.
     */
    override fun invoke(it: RenderModule): Boolean {
        return (it.view is LayerFxView)
    }

    companion object {
        @JvmStatic
        val instance = BackgroundColorVisibility()
    }
}
