package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.KEnv
import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * An instance of [Function1] returning [LayerFx.DROP_SHADOW] for root modules when the environment
 * has no unique bitmap, else an empty list.
 */
internal class DropShadowDefault private constructor() : (ModuleSettingsScope) -> List<LayerFx> {
    override fun invoke(it: ModuleSettingsScope): List<LayerFx> {
        // Both conditions must hold. A non-root module, or a root one whose environment has a
        // unique bitmap, gets an empty list.
        return if (it.module.onRoot() && !KEnv.getEnvType().hasUniqueBitmap()) {
            listOf(LayerFx.DROP_SHADOW)
        } else {
            emptyList()
        }
    }

    companion object {
        @JvmStatic
        val instance = DropShadowDefault()
    }
}
