package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal object FlowListSettingConfig :
    (ModuleSettingSpec.ModuleSettingBuilder<JsonArray>) -> Unit {

    override fun invoke(
        builder: ModuleSettingSpec.ModuleSettingBuilder<JsonArray>
    ) {
        builder.setType(ModuleSettingType.INTERNAL_FLOW_LIST)
        // A new empty array for each builder, so a fresh layer starts with no flows.
        builder.setDefaultValue(JsonArray())
    }

}
