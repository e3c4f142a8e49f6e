/*
 * Returns the lowest section weight for every module, including a null module, whatever its state.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSectionWeight

internal object FlowListSectionWeight :
    (RenderModule?) -> ModuleSectionWeight {

    override fun invoke(
        module: RenderModule?
    ): ModuleSectionWeight {
        return ModuleSectionWeight.LOWEST
    }

}
