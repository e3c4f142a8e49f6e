/*
 * Carries the per-evaluation state that expression processing reads and writes: app context,
 * optional content flags, feature listener, fetched-key set, variables, recursion counters, errors
 * and validation requirements. Each optional part is null when not wanted, and the methods that
 * use it skip silently in that case. The errors list exists only for preview contexts, and the
 * requirement set only when trackRequirements is true. Variable and counter maps are created on
 * first write. reset draws a new random value and clears counters, and init calls it so each
 * context starts fresh.
 */
package org.lansaza.lib.parser

import android.content.Context
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.preset.validation.PermissionRequirement
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.preset.validation.ServiceRequirement
import org.lansaza.lib.preset.validation.ValidationPriority
import org.lansaza.lib.preset.validation.ValidationRequirement
import org.lansaza.lib.preset.validation.ValidationRequirementSet

/**
 * Contains an utility to process expressions within a context
 *
 */
class ExpressionContext @JvmOverloads constructor(
    val kContext: KContext,
    val flags: ContentFlags?,
    val listener: FeatureFlags?,
    private val fetchedKeySet: HashSet<String>?,
    trackRequirements: Boolean = false
) {

    /**
     * Keys are stored lowercased, so "City" and "city" share one slot in each variable map.
     */
    private var stringVariables : HashMap<String,String>? = null
    private var objectVariables : HashMap<String,Any>? = null
    /**
     * These are the recursion counters per global. reset empties them all, and removeGlobalCounter
     * drops one.
     */
    private var intCounters : HashMap<String, Int>? = null

    /**
     * The value lies in [0, 1) and stays fixed until the next reset, so repeated reads within one
     * evaluation see the same number.
     */
    var randomValue: Double = 0.0
        private set

    /**
     * A random UUID fixed at construction. id returns it unchanged.
     */
    private val uuid: String

    val id: String
        get() = uuid

    val fetchedKeys: Collection<String>?
        get() = fetchedKeySet

    val appContext: Context
        get() = kContext.context

    /**
     * LocaleSettings.get is called again on every access.
     */
    val config: LocaleSettings
        get() = LocaleSettings.get(appContext)

    val errors: ArrayList<ParseError>?
    var requirements: ValidationRequirementSet? = null
        private set

    init {
        uuid = UUID.randomUUID().toString()

        // reset runs before errors is assigned. It touches only randomValue and intCounters, which
        // is still null here.
        reset()

        // When errors is null, addError, addNamedError and clearErrors do nothing.
        errors = if (kContext.isPreview) {
            ArrayList()
        } else {
            null
        }

        this.requirements = if (trackRequirements) {
            ValidationRequirementSet()
        } else {
            null
        }
    }

    /**
     * Add a validation requirement to the current set
     */
    private fun addRequirement(requirement: ValidationRequirement) {
        // The set is replaced by the one withRequirement returns. A null set stays null.
        requirements = requirements?.withRequirement(requirement)
    }

    /**
     * Check if this context has a requirement set
     */
    fun hasRequirementSet(): Boolean = requirements != null

    /**
     * Adds a permission requirement for a function
     */
    fun addPermissionRequirement(
        permission: String,
        reason: String = "Function execution",
        group: String = permission,
        priority: ValidationPriority = ValidationPriority.HIGH
    ) {
        // The requirement id defaults to the permission name, so calls with the same group share
        // one id.
        if (!hasRequirementSet()) return
        addRequirement(
            PermissionRequirement(
                permissions = setOf(permission),
                id = group,
                priority = priority,
                reasons = setOf(RequirementReason.generic(reason))
            )
        )
    }

    /**
     * Adds a service requirement for a function
     */
    fun addServiceRequirement(
        serviceType: ServiceRequirement.ServiceType,
        reason: String = "Function execution"
    ) {
        if (!hasRequirementSet()) return
        addRequirement(
            ServiceRequirement(
                serviceType = serviceType,
                reasons = setOf(RequirementReason.generic(reason))
            )
        )
    }


    /**
     * Increments the counter of a global, returns true while the counter is within the limit and
     * false once it has already been incremented more than 3 times
     *
     *
     * Used to prevent an expression from running infinite recursions
     *
     * @param global the global name
     * @return true/false
     */
    fun tryIncrementCounter(global: String): Boolean {
        // Trace for one global: the first call stores 1, and calls two to four raise it to 2, 3
        // and 4, all returning true. The fifth call sees 4 > 3 and returns false, leaving 4 until
        // reset or removeGlobalCounter.
        if (intCounters == null) {
            intCounters = HashMap()
        }
        val counters = intCounters!!
        if (counters.containsKey(global)) {
            val counter = counters[global]!!
            if (counter > 3) return false
            counters[global] = counter + 1
        } else {
            counters[global] = 1
        }
        return true
    }

    /**
     * Removes the counter of the given global
     */
    fun removeGlobalCounter(global: String) {
        intCounters?.remove(global)
    }

    fun notifyListener(feature: Int) {
        if (listener != null) {
            listener.addFeature(feature)
        }
    }

    /**
     * Adds a key to the fetched keys list of this context (avoiding duplicates)
     *
     * @param key the value to be added, ignored if fetchedKeys dont exists or if values already has the key
     */
    fun addFetchedKey(key: String) {
        if (fetchedKeySet != null) {
            // The set is the one given to the constructor and is not copied, so added keys show in
            // the caller's set and through fetchedKeys. HashSet ignores duplicates.
            fetchedKeySet.add(key)
        }
    }

    fun setObjectVariable(name: String?, value: Any?) {
        // Null or blank names are ignored. A null value with a usable name throws through the !!
        // assertion.
        if (!name.isNullOrBlank()) {
            if (objectVariables == null) {
                objectVariables = HashMap()
            }
            objectVariables!![name.lowercase()] = value!!
        }
    }

    fun getObjectVariable(name: String?): Any? {
        objectVariables?.let { vars ->
            if (name != null) {
                // The name is lowercased to match how keys were stored. A missing map or a null
                // name gives null.
                return vars[name.lowercase()]
            }
        }

        return null
    }

    fun setStringVariable(name: String?, value: String?) {
        if (!name.isNullOrBlank()) {
            if (stringVariables == null) {
                stringVariables = HashMap()
            }
            stringVariables!![name.lowercase()] = value!!
        }
    }

    /**
     * Returns null when no string variable was ever set, when the name is null, or when the key is
     * absent.
     */
    fun getStringVariable(name: String?) = stringVariables?.let { vars -> if(name!=null) vars[name.lowercase()] else null }

    fun addError(e: Exception) {
        errors?.add(ParseError(null, e))
    }

    fun addNamedError(name: String?, e: Exception) {
        errors?.add(ParseError(name, e))
    }

    fun applyRequirements(block: (Context, ValidationRequirementSet) -> ValidationRequirementSet) {
        // The block gets the app context and the current set, and its result replaces the set.
        // Without tracking, the block is never called.
        if (!hasRequirementSet()) return
        val currentRequirements = requirements ?: ValidationRequirementSet.empty()
        requirements = block(appContext, currentRequirements)
    }

    /**
     * Both flag methods do nothing when the context has no ContentFlags.
     */
    fun setFlagBits(bits: Long) {
        flags?.addFlags(bits)
    }

    fun addContentFlags(flags: ContentFlags) {
        this.flags?.addAll(flags)
    }

    fun reset() {
        // Counters are cleared but the map is kept. Variables and errors survive a reset.
        randomValue = Math.random()
        if (intCounters != null) {
            intCounters!!.clear()
        }
    }

    fun clearErrors() {
        if (errors != null) {
            errors.clear()
        }
    }

    /**
     * Returns false when no object variable was ever set or the name is null.
     */
    fun hasObjectVariable(name: String?): Boolean = objectVariables?.let { vars -> name !=null && vars.containsKey(name.lowercase()) } ?: false

    fun hasFlags(): Boolean {
        return flags != null
    }

    fun hasCounter(global: String): Boolean {
        return intCounters?.let { counters -> counters.containsKey(global) } ?: false
    }

    companion object {
        const val NO_FETCH_KEY = "org.lansaza.content.no_fetch"
    }

}
