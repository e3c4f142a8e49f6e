package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule

/**
 * Predicate: returns true if the source module is a root layer module.
 */
internal object IsRootLayerModule : (RenderModule) -> Boolean {
    /**
     * Being an is-check, this is also true for any subclass of RootLayerModule.
     */
    override operator fun invoke(it: RenderModule): Boolean = it is RootLayerModule
}
