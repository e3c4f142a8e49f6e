/*
 * Defines the hidden "core" section of internal properties and three factories for rotate settings
 * that other sections add to their own lists. The section has thirteen INTERNAL_PROPERTY settings.
 * Its visibility check returns false, and it takes the CORE weight whatever the module. Some
 * settings are enabled only for KomponentModule, and the style setting only for RootLayerModule.
 * The rotate offset and radius settings read the Rotate value stored under a mode key, so callers
 * must pass the same key they gave rotateModeSetting.
 */
@file:JvmName("CoreSection")

package editor.sections

import com.google.gson.JsonObject
import editor.R
import org.lansaza.lib.options.Rotate
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

// Internal properties shared by every module, never shown in the editor
val coreSection: ModuleSection = ModuleSection.Builder.create("core") {
    setPrefix("internal")
    setVisibilityCheck { false }
    // The resolver hands each module to getCoreWeight, which returns the same weight for any
    // module.
    setWeightResolver { getCoreWeight(it) }
    setSettings(listOf(
        ModuleSetting.Builder.create("internal_id") { idSetting() },
        ModuleSetting.Builder.create("internal_type") { typeSetting() },
        ModuleSetting.Builder.create("internal_title") { titleSetting() },
        ModuleSetting.Builder.create("internal_toggles") { togglesSetting() },
        ModuleSetting.Builder.create("internal_formulas") { formulasSetting() },
        ModuleSetting.Builder.create("internal_globals") { globalsSetting() },
        ModuleSetting.Builder.create("internal_locked") { lockedSetting() },
        ModuleSetting.Builder.create("internal_archive") { archiveSetting() },
        ModuleSetting.Builder.create("internal_readonly") { readonlySetting() },
        ModuleSetting.Builder.create("internal_description") { descriptionSetting() },
        ModuleSetting.Builder.create("internal_author_email") { authorEmailSetting() },
        ModuleSetting.Builder.create("internal_author_name") { authorNameSetting() },
        ModuleSetting.Builder.create("internal_style") { styleSetting() }
    ))
}

/**
 * Returns CORE for every module type, so this section's ordering never depends on the module.
 */
private fun getCoreWeight(module: RenderModule): ModuleSectionWeight {
    return ModuleSectionWeight.CORE
}

/**
 * Readonly, description and both author settings follow one pattern: a String property defaulting
 * to "" whose enabled check passes only for KomponentModule instances.
 */
private fun ModuleSetting.Builder.readonlySetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue("")
    setEnabledCheck { it is KomponentModule }
}

private fun ModuleSetting.Builder.descriptionSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue("")
    setEnabledCheck { it is KomponentModule }
}

private fun ModuleSetting.Builder.authorEmailSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue("")
    setEnabledCheck { it is KomponentModule }
}

private fun ModuleSetting.Builder.authorNameSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue("")
    setEnabledCheck { it is KomponentModule }
}

/**
 * Style is the only core setting tied to RootLayerModule, and the only one whose default is a
 * PresetStyle value rather than a string or JSON object.
 */
private fun ModuleSetting.Builder.styleSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue(PresetStyle.NORMAL)
    setEnabledCheck { it is RootLayerModule }
}

/**
 * The id defaults to "" and is marked non-persistent, while the type setting below is explicitly
 * persistent.
 */
private fun ModuleSetting.Builder.idSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue("")
    setPersistent(false)
}

private fun ModuleSetting.Builder.typeSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    // The default is resolved per module rather than fixed; for example, a module whose runtime
    // class is CurvedTextModule resolves to "CurvedTextModule".
    setDefaultValueResolver { getModuleTypeName(it) }
    setPersistent(true)
}

/**
 * Uses the runtime class, so a subclass reports its own simple name, not the declared RenderModule
 * type.
 */
private fun getModuleTypeName(module: RenderModule): String =
    module::class.java.simpleName

private fun ModuleSetting.Builder.titleSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue("")
}

private fun ModuleSetting.Builder.togglesSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    // Toggles, formulas and globals each call JsonObject() in their own builder, so the three
    // settings do not share one default instance.
    setDefaultValue(JsonObject())
}

private fun ModuleSetting.Builder.formulasSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue(JsonObject())
}

private fun ModuleSetting.Builder.globalsSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue(JsonObject())
}

private fun ModuleSetting.Builder.lockedSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    // The default is the string "false", not a Boolean, so readers of this value must compare
    // text.
    setDefaultValue("false")
    setEnabledCheck { it is KomponentModule }
}

private fun ModuleSetting.Builder.archiveSetting() {
    setType(ModuleSettingType.INTERNAL_PROPERTY)
    setDefaultValue("")
    setEnabledCheck {
        (it is KomponentModule)
    }
}

/**
 * The options provider is evaluated through the builder, and the flippable flag is captured in its
 * closure.
 */
@Suppress("SameParameterValue")
fun rotateModeSetting(modeKey: String, flippable: Boolean = false, enabledCheck: ((RenderModule) -> Boolean)? = null) =
    ModuleSetting.Builder.create(modeKey) {
        setType(ModuleSettingType.OPTION)
        setTitleResId(R.string.editor_settings_rotate_mode)
        setDefaultValue(Rotate.NONE)
        setIconResId(R.drawable.ic_rotate)
        // Flip modes are only offered where the caller allows them
        setOptionsProvider {
            if (flippable) listOf(Rotate.FLIP_X, Rotate.FLIP_Y) else emptyList()
        }
        // A null enabledCheck (the default) is passed through unchanged to the builder.
        setEnabledCheck(enabledCheck)
    }

fun rotateOffsetSetting(modeKey: String, offsetKey: String, enabledCheck: ((RenderModule) -> Boolean)? = null) =
    ModuleSetting.Builder.create(offsetKey) {
        setType(ModuleSettingType.PROGRESS)
        setTitleResId(R.string.editor_settings_rotate_offset)
        setDefaultValue(0)
        // The validator uses `until`, so 0 through 359 pass; for example, 359 is accepted and 360
        // is rejected.
        setValidator { _, v -> v in (0 until 360) }
        setIconResId(R.drawable.ic_rotate_offset)
        // Visible only when the Rotate value stored under modeKey reports hasOffset(), so the same
        // modeKey must be given to rotateModeSetting.
        setVisibilityCheck { data ->
            data.getValue(Rotate::class.java, modeKey).hasOffset()
        }
        setEnabledCheck(enabledCheck)
    }

fun rotateRadiusSetting(modeKey: String, radiusKey: String, enabledCheck: ((RenderModule) -> Boolean)? = null) =
    ModuleSetting.Builder.create(radiusKey) {
        setType(ModuleSettingType.NUMBER)
        setTitleResId(R.string.editor_settings_rotate_radius)
        setIconResId(R.drawable.ic_rotate_radius)
        setDefaultValue(0)
        // The range is inclusive at both ends, so -720 and 720 both pass; the step of 15 divides
        // 720 evenly.
        setValidator { _, v -> v in -720..720 }
        // Both conditions must hold: the module must be on the root, and the chosen rotate mode
        // must have an offset.
        setVisibilityCheck { data ->
            data.module.onRoot() && data.getValue(Rotate::class.java, modeKey).hasOffset()
        }
        setStep(15)
        setEnabledCheck(enabledCheck)
    }
