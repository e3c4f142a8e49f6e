/*
 * Right padding stays enabled except on root layers whose environment lacks root padding support.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.KEnv
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule

internal val PADDING_RIGHT_ROOT_ONLY = {
    it: RenderModule ->
        (it !is RootLayerModule) || KEnv.getEnvType().hasRootPadding()
}
