/*
 * Defines a collapsible editor section keyed "animations" with prefix "internal". It is enabled
 * only for modules whose hasAnimation() returns true, and it always weighs LOWER. Its single
 * setting, internal_animations, holds an internal animation list that defaults to an empty
 * JsonArray.
 */
package editor.sections

import com.google.gson.JsonArray
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R as AppResources

/**
 * Creates the Animations section for editing module animations.
 */
val animationsSection: ModuleSection = ModuleSection.Builder.create("animations") {
    prefix = "internal"
    titleResId = AppResources.string.editor_common_animation
    description = "AnimationRListPrefFragment"
    iconResId = AppResources.drawable.ic_animations

    enabledCheck { isAnimationsVisible(it) }
    weightResolver { animationsSectionWeight(it) }
    isCollapsible = true

    settings = listOf(
        ModuleSetting.Builder.create("internal_animations") {
            type = ModuleSettingType.INTERNAL_ANIMATION_LIST
            defaultValue = JsonArray()
        }
    )
}

private fun isAnimationsVisible(module: RenderModule): Boolean =
    module.hasAnimation()

/**
 * The module argument is ignored, so every module that shows this section gets the same LOWER
 * weight whatever its state.
 */
private fun animationsSectionWeight(module: RenderModule): ModuleSectionWeight =
    ModuleSectionWeight.LOWER
