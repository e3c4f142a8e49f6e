package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.drawable as R_drawable
import resources.AppResources.string as R_string

internal object MoviePickSetting : (ModuleSettingSpec.ModuleSettingBuilder<Any>) -> Unit {
    override fun invoke(it: ModuleSettingSpec.ModuleSettingBuilder<Any>) {
        it.setType(ModuleSettingType.URI_MOVIE)
        it.setTitle(R_string.editor_settings_bmp_pick)
        it.setDefaultValue("")
        it.setIcon(R_drawable.ic_image)
        // Limited to MovieModule. UriBitmapSetting shares this title but is filtered to all other
        // modules, so the two never appear together.
        it.setModuleFilter(MovieModuleForPick)
    }
}
