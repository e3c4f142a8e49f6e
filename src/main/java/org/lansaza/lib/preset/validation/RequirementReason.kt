package org.lansaza.lib.preset.validation

import android.content.Context
import kd.R
import java.io.Serializable

/**
 * Explains why a requirement is needed.
 * Each reason has a unique identifier and can contain optional parameters for context.
 *
 * Hash and equality are computed based on [id] and [params].
 */
@kotlinx.serialization.Serializable
sealed class RequirementReason : Serializable {

    /**
     * The unique identifier for this reason type.
     */
    abstract val id: String

    /**
     * Contextual parameters for this reason.
     */
    abstract val params: Set<String>

    /**
     * Key identifying this reason, defaults to [id].
     */
    open val key: String
        get() = id

    /**
     * Returns a copy of this reason with [param] added to its parameters.
     */
    abstract fun withParam(param: String): RequirementReason

    /**
     * Converts this reason into a human-readable string for displaying to the user.
     *
     * @param context Android context for string resource access
     * @return User-friendly description of this reason
     */
    abstract fun describe(context: Context): String

    /**
     * Merges another reason into this one.
     * Only valid to merge reasons with the same [id].
     *
     * @param other Another reason with the same [id]
     * @return New reason instance with merged information
     * @throws IllegalArgumentException if [id] doesn't match
     */
    open fun merge(other: RequirementReason): RequirementReason {
        // Ids must match; a mismatch throws IllegalArgumentException before anything is combined.
        require(isSameId(other)) { "Cannot merge reasons with different IDs: $id vs ${other.id}" }
        return this
    }

    /**
     * Compares only id and params, so two reasons of different classes that share an id and params
     * count as equal here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequirementReason) return false
        return id == other.id && params == other.params
    }

    /**
     * Combines the same two fields equals uses, so equal reasons always hash alike.
     */
    override fun hashCode(): Int {
        return id.hashCode() * 31 + params.hashCode()
    }

    /**
     * Checks if this reason has the same ID as another reason.
     */
    fun isSameId(other: RequirementReason): Boolean = id == other.id


    /**
     * Generic fallback reason with minimal information.
     * Uses ID "unknown" and describes its params as a comma-separated list.
     */
    @kotlinx.serialization.Serializable
    data class Generic(override val params: Set<String> = emptySet()) : RequirementReason() {
        override val id = "unknown"


        /**
         * params is a set, so adding a value already present returns an equal copy.
         */
        override fun withParam(param: String): RequirementReason {
            return copy(params = params + param)
        }

        override fun describe(context: Context): String {
            return params.joinToString(", ")
        }

        override fun merge(other: RequirementReason): RequirementReason {
            // Called only for its id check, which throws IllegalArgumentException on a different
            // id; its return value is ignored.
            super.merge(other)
            if (other is Generic) {
                return copy(
                    params = params.plus(other.params)
                )
            }
            // Same id but a different class: nothing is combined and this is returned unchanged.
            return this
        }
    }

    /**
     * Function usage reason.
     * Tracks which specific functions require a permission.
     *
     * @property function The function name/ID
     */
    @kotlinx.serialization.Serializable
    data class FunctionUsage(
        val function: String = "",
        override val params: Set<String> = emptySet()
    ) : RequirementReason() {
        override val id = "function_usage"

        override fun withParam(param: String): RequirementReason {
            return copy(params = params + param)
        }

        /**
         * Adds the function to the key, so usages of different functions stay separate; function
         * "fn" gives "function_usage:fn".
         */
        override val key: String
            get() = "$id:${function}"

        override fun describe(context: Context): String {
            val functionName = context.getString(R.string.permission_context_function)
            // Empty params give "label: fn()"; params {"a", "b"} give "label: fn(a, b)".
            return "$functionName: ${function}(${if (params.isEmpty()) ")" else "${params.toList().joinToString(", ")})"}"
        }

        /**
         * Keeps this function unless it is empty, then takes the other one; params become the
         * union of both sets.
         */
        override fun merge(other: RequirementReason): RequirementReason {
            super.merge(other)
            if (other is FunctionUsage) {
                return copy(
                    function = function.takeIf { it.isNotEmpty() } ?: other.function,
                    params = params.plus(other.params)
                )
            }
            return this
        }
    }

    /**
     * Touch usage reason.
     * Tracks which touch actions require a permission.
     */
    @kotlinx.serialization.Serializable
    data class TouchUsage(override val params: Set<String> = emptySet()) : RequirementReason() {
        override val id = "touch_usage"

        override fun withParam(param: String): RequirementReason {
            return copy(params = params + param)
        }

        override fun describe(context: Context): String {
            val functionName = context.getString(R.string.permission_context_function)
            // Each param is wrapped on its own; {"a", "b"} gives "label: touch(a), touch(b)".
            // Empty params leave only "label: ".
            return "$functionName: ${params.toList().joinToString(", ") { "touch($it)" } }"
        }

        override fun merge(other: RequirementReason): RequirementReason {
            super.merge(other)
            if (other is TouchUsage) {
                return copy(
                    params = params.plus(other.params)
                )
            }
            return this
        }
    }

    companion object {
        /**
         * Creates a function usage reason without arguments.
         */
        @JvmStatic
        fun functionUsage(functionId: String): FunctionUsage {
            return FunctionUsage(functionId)
        }

        /**
         * Creates a function usage reason with an argument.
         */
        @JvmStatic
        fun functionUsageWithArgument(functionId: String, argument: String): FunctionUsage {
            return FunctionUsage(functionId, setOf(argument))
        }

        /**
         * Creates a touch action reason.
         */
        @JvmStatic
        fun touchUsage(actionType: String): TouchUsage {
            return TouchUsage(setOf(actionType))
        }

        /**
         * Creates a generic reason with parameters.
         */
        @JvmStatic
        fun generic(vararg params: String): Generic {
            // Duplicate arguments collapse into one entry.
            return Generic(params.toSet())
        }
    }
}
