/*
 * Describes one editor setting of a RenderModule: its key, type, default and presentation, plus
 * optional callbacks that decide support, visibility, validity, title, icon and offered entries.
 * Many of those callbacks are evaluated against a ModuleSettingsScope. The constructor is private,
 * so instances come from Builder.create or moduleSetting, which apply a configuration block and
 * call build, or from copy. Both routes pass through the init checks. The default is resolved per
 * module on each call, and matchesValue and createDefault both build on that result.
 */
package org.lansaza.lib.render.spec.model

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.EnumSet
import org.lansaza.lib.render.RenderModule

/**
 * Represents a module editor configuration
 */
class ModuleSetting<T> private constructor(
    val key: String,
    val type: ModuleSettingType,
    val defaultValue: T? = null,
    private val defaultResolver: ((module: RenderModule) -> T)? = null,
    private val supported: ((module: RenderModule) -> Boolean)? = null,
    private val visible: ((valueReader: ModuleSettingsScope) -> Boolean)? = null,
    private val validator: ((valueReader: ModuleSettingsScope, value: T) -> Boolean)? = null,
    @StringRes val nameRes: Int = 0,
    @DrawableRes val iconRes: Int? = null,
    private val nameResolver: ((valueReader: ModuleSettingsScope) -> Int?)? = null,
    private val iconResolver: ((valueReader: ModuleSettingsScope) -> Int?)? = null,
    val increment: T? = null,
    private val disabledEntries: ((valueReader: ModuleSettingsScope) -> List<T>)? = null,
    val canBeFormula: Boolean = true,
    val canBeGlobal: Boolean = true,
    var optionEntries: EnumSet<*>? = null,
    var editorOptions: TextEditorOptions? = null,
    val serializeDefault: Boolean = false,
    private val optionsProvider: ((valueReader: ModuleSettingsScope) -> List<T>)? = null
) {
    /**
     * Every instance, including those made by copy and Builder.build, runs these checks; a failed
     * require throws IllegalArgumentException with the key in its message.
     */
    init {
        // Together with the next check this demands exactly one default source: a fixed value or a
        // per-module resolver, never both and never neither.
        require(defaultValue != null || defaultResolver != null) {
            "$key: either default value or default value resolver must be provided"
        }
        require(defaultValue == null || defaultResolver == null) {
            "$key: either default value or default value resolver must be null"
        }
        // A title given through either nameRes or nameResolver counts as present, and presence
        // must be the opposite of type.isInternal; the icon check below applies the same rule.
        require((nameRes == 0 && nameResolver == null) == type.isInternal) {
            "$key: if name is provided type cannot be INTERNAL and viceversa"
        }
        // Json defaults must be empty so that createDefault can hand out a fresh empty container
        // that still equals the stored default.
        require(defaultValue !is JsonObject || defaultValue.size() == 0) {
            "$key: if default is a json object it must be empty"
        }
        require(defaultValue !is JsonArray || defaultValue.size() == 0) {
            "$key: if default is a json array it must be empty"
        }
        require((iconRes == null && iconResolver == null) == type.isInternal) {
            "$key: if icon is provided type cannot be INTERNAL and viceversa"
        }
        // A NUMBER setting without an increment fails here, and so does any other type that has
        // one.
        require((type == ModuleSettingType.NUMBER) == (increment != null)) {
            "$key: with number an increment must be provided, with other options is not in use"
        }
        // This holds only at construction; optionEntries is a var and can be reassigned afterwards
        // without any check.
        require((type == ModuleSettingType.OPTION_SET) == (optionEntries != null)) {
            "$key: with option set entries must be specified"
        }
    }

    private fun resolveDefault(module: RenderModule): T {
        // The non-null assertion cannot fail, because init guarantees that the resolver is set
        // whenever defaultValue is null.
        return defaultValue ?: defaultResolver!!(module)
    }

    @JvmOverloads
    fun resolveIconRes(valueReader: ModuleSettingsScope? = null): Int? {
        return if (valueReader != null) {
            // A resolver result of null or 0 falls back to the fixed icon: with iconRes 7, a
            // resolver returning 0 gives 7, and one returning 12 gives 12.
            iconResolver?.invoke(valueReader)?.takeIf { it != 0 } ?: iconRes
        } else {
            iconRes
        }
    }

    @JvmOverloads
    fun getTitle(context: Context, valueReader: ModuleSettingsScope? = null): String {
        val res = if (valueReader != null) {
            // The title follows the same fallback as the icon: resolver result first, unless it is
            // null or 0, then nameRes.
            nameResolver?.invoke(valueReader)?.takeIf { it != 0 } ?: nameRes
        } else {
            nameRes
        }
        // When neither source yields a resource, the title is an empty string and no resource
        // lookup is attempted.
        return if (res != 0) context.getString(res) else ""
    }

    /**
     * The option entries offered for the values read, beside the fixed ones
     */
    fun getOptions(valueReader: ModuleSettingsScope): List<T> =
        optionsProvider?.invoke(valueReader) ?: emptyList()

    /**
     * The entries offered but not selectable for the values read, or null when the setting has no rule
     */
    fun getDisabledOptions(valueReader: ModuleSettingsScope): List<T>? = disabledEntries?.invoke(valueReader)

    fun isSupported(renderModule: RenderModule): Boolean {
        // With no support check configured, the setting counts as supported by every module.
        return supported?.invoke(renderModule) ?: true
    }

    @Suppress("UNCHECKED_CAST")
    fun isValid(valueReader: ModuleSettingsScope, value: Any): Boolean {
        // The cast to T is unchecked. For Builder-made settings the stored validator casts again
        // to Number, so a non-numeric value throws inside that wrapper.
        return validator?.invoke(valueReader, value as T) ?: true
    }

    fun isVisible(valueReader: ModuleSettingsScope): Boolean {
        // The visibility callback can only hide a setting; INTERNAL_HIDDEN and INTERNAL_PROPERTY
        // settings stay hidden whatever it returns.
        return (visible?.invoke(valueReader) ?: true)
                && type != ModuleSettingType.INTERNAL_HIDDEN && type != ModuleSettingType.INTERNAL_PROPERTY
    }

    fun matchesValue(renderModule: RenderModule, currentValue: JsonElement): Boolean {
        // The comparison style depends on the runtime type of the resolved default. Enums match
        // when their toString equals the element's string form. Numeric and string defaults
        // compare with the element's parsed value, and anything else is compared with the element
        // itself.
        return when (val default = resolveDefault(renderModule)) {
            is JsonElement -> default == currentValue
            is Enum<*> -> default.toString() == currentValue.asString
            is Int -> default == try {
                // A read that throws becomes null, so the match is false: a default of 5 matches a
                // primitive "5" or 5, but not "abc".
                currentValue.asInt
            } catch (e: Exception) {
                null
            }
            is Float -> default == try {
                currentValue.asFloat
            } catch (e: Exception) {
                null
            }
            is String -> default == currentValue.asString
            else -> default == currentValue
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun createDefault(renderModule: RenderModule): T {
        // Json containers are replaced by new empty ones, so callers that edit the result never
        // touch the shared default instance; a resolver's container is replaced in the same way,
        // even a non-empty one.
        return when (val default = resolveDefault(renderModule)) {
            is JsonArray -> JsonArray() as T
            is JsonObject -> JsonObject() as T
            else -> default
        }
    }

    /**
     * optionsProvider cannot be overridden here and is carried over unchanged. The result goes
     * through the constructor again, so switching type to NUMBER needs an increment too, and
     * replacing a resolver-based default with a fixed value needs defaultResolver = null as well.
     */
    fun copy(
        key: String = this.key,
        type: ModuleSettingType = this.type,
        defaultValue: T? = this.defaultValue,
        defaultResolver: ((module: RenderModule) -> T)? = this.defaultResolver,
        supported: ((module: RenderModule) -> Boolean)? = this.supported,
        visible: ((valueReader: ModuleSettingsScope) -> Boolean)? = this.visible,
        validator: ((valueReader: ModuleSettingsScope, value: T) -> Boolean)? = this.validator,
        @StringRes nameRes: Int = this.nameRes,
        @DrawableRes iconRes: Int? = this.iconRes,
        nameResolver: ((valueReader: ModuleSettingsScope) -> Int?)? = this.nameResolver,
        iconResolver: ((valueReader: ModuleSettingsScope) -> Int?)? = this.iconResolver,
        increment: T? = this.increment,
        disabledEntries: ((valueReader: ModuleSettingsScope) -> List<T>)? = this.disabledEntries,
        canBeFormula: Boolean = this.canBeFormula,
        canBeGlobal: Boolean = this.canBeGlobal,
        optionEntries: EnumSet<*>? = this.optionEntries,
        editorOptions: TextEditorOptions? = this.editorOptions,
        serializeDefault: Boolean = this.serializeDefault
    ): ModuleSetting<T> = ModuleSetting(
        key, type, defaultValue, defaultResolver, supported, visible, validator,
        nameRes, iconRes, nameResolver, iconResolver, increment,
        disabledEntries, canBeFormula, canBeGlobal, optionEntries, editorOptions, serializeDefault,
        optionsProvider
    )

    /**
     * Every constructor field except optionsProvider is compared, so two settings that differ only
     * in their options provider are equal. Function fields are compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModuleSetting<*>) return false

        if (key != other.key) return false
        if (type != other.type) return false
        if (defaultValue != other.defaultValue) return false
        if (defaultResolver != other.defaultResolver) return false
        if (supported != other.supported) return false
        if (visible != other.visible) return false
        if (validator != other.validator) return false
        if (nameRes != other.nameRes) return false
        if (iconRes != other.iconRes) return false
        if (nameResolver != other.nameResolver) return false
        if (iconResolver != other.iconResolver) return false
        if (increment != other.increment) return false
        if (disabledEntries != other.disabledEntries) return false
        if (canBeFormula != other.canBeFormula) return false
        if (canBeGlobal != other.canBeGlobal) return false
        if (optionEntries != other.optionEntries) return false
        if (editorOptions != other.editorOptions) return false
        if (serializeDefault != other.serializeDefault) return false

        return true
    }

    /**
     * Uses exactly the fields that equals compares, so equal settings always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + (defaultResolver?.hashCode() ?: 0)
        result = 31 * result + (supported?.hashCode() ?: 0)
        result = 31 * result + (visible?.hashCode() ?: 0)
        result = 31 * result + (validator?.hashCode() ?: 0)
        result = 31 * result + nameRes.hashCode()
        result = 31 * result + (iconRes?.hashCode() ?: 0)
        result = 31 * result + (nameResolver?.hashCode() ?: 0)
        result = 31 * result + (iconResolver?.hashCode() ?: 0)
        result = 31 * result + (increment?.hashCode() ?: 0)
        result = 31 * result + (disabledEntries?.hashCode() ?: 0)
        result = 31 * result + canBeFormula.hashCode()
        result = 31 * result + canBeGlobal.hashCode()
        result = 31 * result + (optionEntries?.hashCode() ?: 0)
        result = 31 * result + (editorOptions?.hashCode() ?: 0)
        result = 31 * result + serializeDefault.hashCode()
        return result
    }

    /**
     * Function fields print with their own toString, which for lambdas does not show their
     * behaviour.
     */
    override fun toString(): String {
        return "ModuleSetting(" +
                "key=$key, " +
                "type=$type, " +
                "defaultValue=$defaultValue, " +
                "defaultResolver=$defaultResolver, " +
                "supported=$supported, " +
                "visible=$visible, " +
                "validator=$validator, " +
                "nameRes=$nameRes, " +
                "iconRes=$iconRes, " +
                "nameResolver=$nameResolver, " +
                "iconResolver=$iconResolver, " +
                "increment=$increment, " +
                "disabledEntries=$disabledEntries, " +
                "canBeFormula=$canBeFormula, " +
                "canBeGlobal=$canBeGlobal, " +
                "optionEntries=$optionEntries, " +
                "editorOptions=$editorOptions, " +
                "serializeDefault=$serializeDefault" +
                ")"
    }

    /**
     * A mutable, untyped staging area for the DSL. It starts as INTERNAL_PROPERTY with no title,
     * icon, step or entries, and build passes everything to the checked constructor.
     */
    class Builder private constructor(
        val key: String,
        var type: ModuleSettingType = ModuleSettingType.INTERNAL_PROPERTY,
        var defaultValue: Any? = null,
        var defaultValueResolver: ((module: RenderModule) -> Any)? = null,
        var enabledCheck: ((module: RenderModule) -> Boolean)? = null,
        var visibilityCheck: ((valueReader: ModuleSettingsScope) -> Boolean)? = null,
        var validator: ((valueReader: ModuleSettingsScope, value: Int) -> Boolean)? = null,
        @StringRes var titleResId: Int = 0,
        @DrawableRes var iconResId: Int? = null,
        var titleResolver: ((valueReader: ModuleSettingsScope) -> Int?)? = null,
        var iconResolver: ((valueReader: ModuleSettingsScope) -> Int?)? = null,
        var step: Int? = null,
        var disabledEntries: ((valueReader: ModuleSettingsScope) -> List<Any>)? = null,
        var optionsProvider: ((valueReader: ModuleSettingsScope) -> List<Any>)? = null,
        var canBeFormula: Boolean = true,
        var canBeGlobal: Boolean = true,
        var optionEntries: EnumSet<*>? = null,
        var editorOptions: (TextEditorOptions.TextEditorOptionsBuilder.() -> Unit)? = null,
        var serializeDefault: Boolean = false
    ) {
        // Call forms of the settings above; the JVM names keep them apart from the property setters
        @JvmName("withType") fun setType(type: ModuleSettingType) { this.type = type }
        @JvmName("withTitleResId") fun setTitleResId(@StringRes resId: Int) { titleResId = resId }
        @JvmName("withIconResId") fun setIconResId(@DrawableRes resId: Int) { iconResId = resId }
        @JvmName("withDefaultValue") fun setDefaultValue(value: Any) { defaultValue = value }
        fun defaultValueResolver(resolver: (module: RenderModule) -> Any) { defaultValueResolver = resolver }
        @JvmName("withDefaultValueResolver") fun setDefaultValueResolver(resolver: (module: RenderModule) -> Any) { defaultValueResolver = resolver }
        /**
         * Accepts null, which clears a previously set check so the setting counts as supported
         * again.
         */
        fun enabledCheck(check: ((module: RenderModule) -> Boolean)?) { enabledCheck = check }
        @JvmName("withEnabledCheck") fun setEnabledCheck(check: ((module: RenderModule) -> Boolean)?) { enabledCheck = check }
        fun visibilityCheck(check: (valueReader: ModuleSettingsScope) -> Boolean) { visibilityCheck = check }
        @JvmName("withVisibilityCheck") fun setVisibilityCheck(check: (valueReader: ModuleSettingsScope) -> Boolean) { visibilityCheck = check }
        /**
         * The check receives an Int because build wraps it and converts any Number first: a value
         * of 2.7f reaches the check as 2.
         */
        fun validator(check: (valueReader: ModuleSettingsScope, value: Int) -> Boolean) { validator = check }
        @JvmName("withValidator") fun setValidator(check: (valueReader: ModuleSettingsScope, value: Int) -> Boolean) { validator = check }
        @JvmName("withTitleResolver") fun setTitleResolver(resolver: (valueReader: ModuleSettingsScope) -> Int?) { titleResolver = resolver }
        /**
         * The step becomes the setting's increment, which the constructor requires exactly when
         * the type is NUMBER.
         */
        @JvmName("withStep") fun setStep(step: Int) { this.step = step }
        @JvmName("withOptionsProvider") fun setOptionsProvider(provider: (valueReader: ModuleSettingsScope) -> List<Any>) { optionsProvider = provider }
        /**
         * Required for OPTION_SET settings and rejected by the constructor for any other type.
         */
        fun setOptions(entries: EnumSet<*>) { optionEntries = entries }
        @JvmName("withEditorOptions") fun setEditorOptions(options: TextEditorOptions.TextEditorOptionsBuilder.() -> Unit) { editorOptions = options }
        /**
         * Persistence maps onto serializeDefault; nothing else in the builder reads it.
         */
        fun setPersistent(persistent: Boolean) { serializeDefault = persistent }

        /**
         * The editor options block is turned into a TextEditorOptions only here; it stays null
         * when no block was given. Values reach the validator as numbers.
         */
        fun build(): ModuleSetting<Any> = ModuleSetting(
            key, type, defaultValue, defaultValueResolver, enabledCheck, visibilityCheck,
            validator?.let { check -> { reader: ModuleSettingsScope, value: Any -> check(reader, (value as Number).toInt()) } },
            titleResId, iconResId, titleResolver, iconResolver, step,
            disabledEntries, canBeFormula, canBeGlobal, optionEntries,
            editorOptions?.let { TextEditorOptions.TextEditorOptionsBuilder.build(it) },
            serializeDefault, optionsProvider
        )

        companion object {
            // The block runs on a fresh builder before build is called, so any violated
            // constructor rule throws from this call.
            fun create(key: String, init: Builder.() -> Unit) = Builder(key).apply(init).build()

            // Behaves exactly like create and simply forwards to it.
            fun moduleSetting(key: String, init: Builder.() -> Unit) = create(key, init)
        }
    }
}
