/*
 * Makes the section's single setting an internal flow list, defaulting to a new empty JSON array.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal object FlowListSettingConfig :
    (ModuleSetting.Builder) -> Unit {

    override fun invoke(
        builder: ModuleSetting.Builder
    ) {
        builder.setType(ModuleSettingType.INTERNAL_FLOW_LIST)
        builder.setDefaultValue(JsonArray())
    }

}
