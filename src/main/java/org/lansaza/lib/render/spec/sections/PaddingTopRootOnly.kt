/*
 * Top padding is disabled only on root layers whose environment reports no root padding.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.KEnv
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule

internal val PADDING_TOP_ROOT_ONLY = {
    it: RenderModule ->
       (it !is RootLayerModule) || KEnv.getEnvType().hasRootPadding()
}
