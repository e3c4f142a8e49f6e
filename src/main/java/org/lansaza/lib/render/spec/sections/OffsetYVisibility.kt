/*
 * Y offset's enabled check, true while the module has an offset.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule

internal val OFFSET_Y_VISIBILITY = {
    it: RenderModule ->
    it.hasOffset()
}
