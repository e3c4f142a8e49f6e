/*
 * Holds the outcome of a validation run: success or not, the requirements fixed, ignored or still
 * pending, and an optional message. It travels either as JSON through kotlinx serialization or as
 * an Android Bundle that stores each requirement set as its own JSON string. fromBundle reads back
 * exactly the keys toBundle writes.
 */
package org.lansaza.lib.preset.validation

import android.content.Context
import android.os.Bundle
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ValidationResult(
    val isSuccess: Boolean,
    val fixedRequirements: ValidationRequirementSet = ValidationRequirementSet.empty(),
    val ignoredRequirements: ValidationRequirementSet = ValidationRequirementSet.empty(),
    val pendingRequirements: ValidationRequirementSet = ValidationRequirementSet.empty(),
    val message: String? = null,
) {
    /**
     * isSatisfied is asked only of what remains after the three minus steps, and the result is
     * true when any remaining requirement fails; for set {A,B,C} with A pending and B fixed, only
     * C is checked.
     */
    fun checkRequirements(
        context: Context,
        set: ValidationRequirementSet,
    ): Boolean = set.minus(pendingRequirements)
        .minus(ignoredRequirements)
        .minus(fixedRequirements)
        .filter { !it.isSatisfied(context) }
        .isNotEmpty

    /**
     * Each requirement set is written as a JSON string under its own key even when empty, while a
     * null message leaves its key absent.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putBoolean(KEY_IS_SUCCESS, isSuccess)
        putString(
            KEY_FIXED_REQUIREMENTS,
            Json.encodeToString(ValidationRequirementSet.serializer(), fixedRequirements),
        )
        putString(
            KEY_IGNORED_REQUIREMENTS,
            Json.encodeToString(ValidationRequirementSet.serializer(), ignoredRequirements),
        )
        putString(
            KEY_PENDING_REQUIREMENTS,
            Json.encodeToString(ValidationRequirementSet.serializer(), pendingRequirements),
        )
        message?.let { putString(KEY_MESSAGE, it) }
    }

    /**
     * The default Json configuration may leave out fields equal to their defaults, and fromJson
     * fills those back in from the same defaults.
     */
    fun toJson(): String = Json.encodeToString(serializer(), this)

    /**
     * True when the validation fixed or ignored some requirement.
     */
    fun hasChanged(): Boolean = fixedRequirements.isNotEmpty || ignoredRequirements.isNotEmpty

    /**
     * True when nothing in set is left unsatisfied outside this result's pending, ignored and
     * fixed requirements.
     */
    fun isSatisfiedBy(context: Context, set: ValidationRequirementSet): Boolean = !checkRequirements(context, set)

    companion object {
        // These key names are shared by toBundle and fromBundle, so renaming one stops bundles
        // written earlier from being read back.
        private const val KEY_MESSAGE = "message"

        private const val KEY_FIXED_REQUIREMENTS = "fixed_requirements"

        private const val KEY_IGNORED_REQUIREMENTS = "ignored_requirements"

        private const val KEY_PENDING_REQUIREMENTS = "pending_requirements"

        private const val KEY_IS_SUCCESS = "is_success"

        // Builds a failed result whose fixed and ignored sets stay empty.
        fun createPending(
            pendingRequirements: ValidationRequirementSet,
            message: String? = null,
        ): ValidationResult = ValidationResult(
            false,
            pendingRequirements = pendingRequirements,
            message = message,
        )

        // Builds a successful result with nothing pending.
        fun createSuccess(
            fixedRequirements: ValidationRequirementSet,
            ignoredRequirements: ValidationRequirementSet,
            message: String? = null,
        ): ValidationResult = ValidationResult(
            true,
            fixedRequirements = fixedRequirements,
            ignoredRequirements = ignoredRequirements,
            message = message,
        )

        // Missing keys fall back to false, empty sets and a null message, so an empty Bundle
        // yields a failed, empty result, but a malformed JSON string makes decoding throw.
        @JvmStatic
        fun fromBundle(bundle: Bundle): ValidationResult = ValidationResult(
            isSuccess = bundle.getBoolean(KEY_IS_SUCCESS, false),
            fixedRequirements = bundle.getString(KEY_FIXED_REQUIREMENTS)?.let {
                Json.decodeFromString(ValidationRequirementSet.serializer(), it)
            } ?: ValidationRequirementSet.empty(),
            ignoredRequirements = bundle.getString(KEY_IGNORED_REQUIREMENTS)?.let {
                Json.decodeFromString(ValidationRequirementSet.serializer(), it)
            } ?: ValidationRequirementSet.empty(),
            pendingRequirements = bundle.getString(KEY_PENDING_REQUIREMENTS)?.let {
                Json.decodeFromString(ValidationRequirementSet.serializer(), it)
            } ?: ValidationRequirementSet.empty(),
            message = bundle.getString(KEY_MESSAGE),
        )

        // Decodes the full object written by toJson, with no fallback when the string cannot be
        // parsed.
        @JvmStatic
        fun fromJson(string: String): ValidationResult = Json.decodeFromString(serializer(), string)
    }
}
