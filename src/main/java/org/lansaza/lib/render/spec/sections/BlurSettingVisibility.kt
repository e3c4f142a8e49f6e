package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Predicate: returns true if the background type is IMAGE.
 */
internal object BlurSettingVisibility : (ModuleSettingsScope) -> Boolean {
    /**
     * Any background_type other than IMAGE hides the blur setting.
     */
    override operator fun invoke(it: ModuleSettingsScope): Boolean = it.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
}
