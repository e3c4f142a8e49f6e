/*
 * Shows the flow section only for a FlowsLayerModule; one that is also a KomponentModule must be
 * unlocked.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.RenderModule

internal object FlowListSectionVisible :
    (RenderModule) -> Boolean {

    override fun invoke(
        it: RenderModule
    ): Boolean {
        return it is FlowsLayerModule && (it as? KomponentModule)?.isLocked() != true
    }

}
