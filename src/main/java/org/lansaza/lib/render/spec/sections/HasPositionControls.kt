/*
 * True when the given module reports having position controls.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule

internal val POSITION_PROPS_VISIBLE = { it: RenderModule ->
    it.hasPositionControls()
}
