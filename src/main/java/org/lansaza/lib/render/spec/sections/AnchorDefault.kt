package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.KEnv
import org.lansaza.lib.options.AnchorMode
import org.lansaza.lib.render.RenderModule

// Root modules use the environment's default anchor, all others are centered
internal val ANCHOR_DEFAULT = { it: RenderModule ->
    if (it.onRoot()) KEnv.getEnvType().defaultAnchor else AnchorMode.CENTER
}
