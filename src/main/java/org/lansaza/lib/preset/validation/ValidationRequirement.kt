/*
 * Serializable base for validation requirements, usable with both kotlinx serialization and Java
 * serialization, whose subclasses supply priority, reasons, dependencies, display text and a
 * satisfaction check against a Context.
 */
package org.lansaza.lib.preset.validation

import android.content.Context
import kotlinx.serialization.Serializable

@Serializable
sealed class ValidationRequirement :
    java.io.Serializable {
    abstract val id: String
    abstract val priority: ValidationPriority
    abstract val reasons: Set<RequirementReason>
    abstract val dependsOn: Set<String>
    abstract fun withReason(reason: RequirementReason): ValidationRequirement
    abstract fun getDisplayName(context: Context): String
    abstract fun getMessage(context: Context): String
    abstract fun isSatisfied(context: Context): Boolean
    abstract fun merge(other: ValidationRequirement): ValidationRequirement
    open fun isOptional(): Boolean = false
    open val permissionNames: Set<String> get() = emptySet()

    /**
     * Equality and hash use only id, so two requirements that differ in priority or reasons still
     * count as equal and collide in hashed sets.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValidationRequirement) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = id
}
