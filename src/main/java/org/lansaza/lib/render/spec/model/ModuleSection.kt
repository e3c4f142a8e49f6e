package org.lansaza.lib.render.spec.model

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.lansaza.lib.extensions.keyPrefix
import org.lansaza.lib.render.RenderModule

/**
 * Model for a Module section
 *
 * @property sectionId the id of this section
 * @property titleResId If not 0, the string resource of the title for this section
 * @property description If set, the description of this section
 * @property iconResId If set, the icon for this section
 * @property visibilityCheck If set, this function will be checked for every [RenderModule], to check if this section is visible.
 * If it evaluates to false, this section will be hidden
 * @property enabledCheck If set, this function tells if this section is enabled for the specific [RenderModule]
 * @property settingsMap Settings of this section, by key
 */
class ModuleSection private constructor(
    val sectionId: String,
    val prefix: String,
    @param:StringRes val titleResId: Int,
    @Deprecated("This is used in master branch for compatibility")
    val description: String?,
    @param:DrawableRes val iconResId: Int? = null,
    private val visibilityCheck: ((RenderModule) -> Boolean)? = null,
    private val enabledCheck: ((RenderModule) -> Boolean)? = null,
    private val weightResolver: ((RenderModule) -> ModuleSectionWeight?)? = null,
    val isCollapsible: Boolean = false,
    private val settingsMap: Map<String, ModuleSetting<*>>,
) {

    val settings
        get() = settingsMap.values

    class Builder private constructor(
        val sectionId: String,
        var prefix: String = "",
        @param:StringRes var titleResId: Int = 0,
        @Deprecated("This is used in master branch for compatibility")
        var description: String? = null,
        @param:DrawableRes var iconResId: Int? = null,
        var visibilityCheck: ((RenderModule) -> Boolean)? = null,
        var enabledCheck: ((RenderModule) -> Boolean)? = null,
        var weightResolver: ((RenderModule) -> ModuleSectionWeight)? = null,
        var isCollapsible: Boolean = false,
        var settings: List<ModuleSetting<*>> = listOf(),
    ) {
        // Call forms of the settings above; the JVM names keep them apart from the property setters
        @JvmName("withPrefix") fun setPrefix(prefix: String) { this.prefix = prefix }
        @JvmName("withTitleResId") fun setTitleResId(@StringRes resId: Int) { titleResId = resId }
        @JvmName("withDescription") fun setDescription(description: String) { this.description = description }
        @JvmName("withIconResId") fun setIconResId(@DrawableRes resId: Int) { iconResId = resId }
        fun visibilityCheck(check: (RenderModule) -> Boolean) { visibilityCheck = check }
        @JvmName("withVisibilityCheck") fun setVisibilityCheck(check: (RenderModule) -> Boolean) { visibilityCheck = check }
        fun enabledCheck(check: (RenderModule) -> Boolean) { enabledCheck = check }
        @JvmName("withEnabledCheck") fun setEnabledCheck(check: (RenderModule) -> Boolean) { enabledCheck = check }
        fun weightResolver(resolver: (RenderModule) -> ModuleSectionWeight) { weightResolver = resolver }
        @JvmName("withWeightResolver") fun setWeightResolver(resolver: (RenderModule) -> ModuleSectionWeight) { weightResolver = resolver }
        @JvmName("withSettings") fun setSettings(settings: List<ModuleSetting<*>>) { this.settings = settings }

        companion object {
            /**
             * Checks in build() run after customize, so they see the final prefix and settings.
             */
            fun create(id: String, customize: Builder.() -> Unit): ModuleSection =
                Builder(sectionId = id).apply(customize).build()

            fun moduleSection(id: String, customize: Builder.() -> Unit): ModuleSection = create(id, customize)
        }

        fun build(): ModuleSection =
            ModuleSection(
                sectionId = sectionId,
                prefix = prefix,
                titleResId = titleResId,
                description = description,
                iconResId = iconResId,
                visibilityCheck = visibilityCheck,
                enabledCheck = enabledCheck,
                weightResolver = weightResolver,
                isCollapsible = isCollapsible,
                settingsMap = mutableMapOf<String, ModuleSetting<*>>().apply {
                    // The map keeps insertion order, so settings are returned in the order given
                    // to the builder.
                    settings.forEach {
                        // Duplicate keys fail at build time with IllegalArgumentException instead
                        // of one setting silently replacing another.
                        require(!containsKey(it.key)) {
                            "Setting with key ${it.key} already present!"
                        }

                        // When keyPrefix() returns null, no key check is done. Otherwise every
                        // setting key must start with the returned prefix.
                        prefix.keyPrefix()?.let { prefix ->
                            require(it.key.startsWith(prefix)) {
                                "Setting with key: ${it.key} does not " +
                                    "start with prefix: $prefix"
                            }
                        }
                        this[it.key] = it
                    }
                }.toMap(),
            )
    }

    fun getApplicableSettings(renderModule: RenderModule): Collection<ModuleSetting<*>> =
        settings.filter { it.isSupported(renderModule) }

    fun getReadableSettings(
        renderModule: RenderModule,
        valueReader: ModuleSettingsScope
    ): Collection<ModuleSetting<*>> {
        // Only settings that already apply to the module are tested for readability.
        return getApplicableSettings(renderModule).filter {
            it.isVisible(valueReader)
        }
    }

    /**
     * A titleResId of 0 means no title, which gives an empty string instead of a resource lookup.
     */
    fun getTitle(context: Context) =
        if (titleResId != 0) {
            context.getString(titleResId)
        } else {
            ""
        }

    /**
     * The fragment class that edits this section, named by its description
     */
    val settingsClassName: String?
        get() = description

    fun getWeight(module: RenderModule? = null): ModuleSectionWeight {
        // A non-null resolver result takes precedence. With no resolver, no module, or a null
        // result, the prefix "internal" selects INTERNAL and any other prefix selects NORMAL.
        return module?.let { weightResolver?.invoke(it) }
            ?: if (prefix == "internal") {
                ModuleSectionWeight.INTERNAL
            } else {
                ModuleSectionWeight.NORMAL
            }
    }

    fun isVisible(renderModule: RenderModule): Boolean {
        // With no check set, the section is always visible. isEnabled follows the same default.
        return visibilityCheck?.invoke(renderModule) ?: true
    }

    fun isEnabled(renderModule: RenderModule): Boolean {
        return enabledCheck?.invoke(renderModule) ?: true
    }

    /**
     * Identity is the sectionId alone. Two sections with the same id but different settings are
     * equal and collide in sets and map keys.
     */
    override fun equals(other: Any?): Boolean {
        return sectionId == (other as? ModuleSection)?.sectionId
    }

    override fun hashCode(): Int {
        return sectionId.hashCode()
    }

    override fun toString(): String {
        return "${ModuleSection::class.java.simpleName} (id=$sectionId, prefix=$prefix)"
    }
}
