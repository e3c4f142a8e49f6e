package org.lansaza.lib.validation.ui

import org.lansaza.lib.preset.validation.ValidationRequirement
import org.lansaza.lib.preset.validation.ValidationResult

/**
 * Represents side effects triggered by the validation UI
 */
sealed class ValidationUiEvent {
    /**
     * Represents an event that is triggered when the validation is completed.
     *
     * @property result The result of the validation process.
     */
    data class OnValidationComplete(val result: ValidationResult) : ValidationUiEvent()

    /**
     * Represents an event triggered to attempt fixing a specific requirement.
     *
     * @property requirement The requirement to be addressed.
     */
    data class OnFixRequirement(val requirement: ValidationRequirement) : ValidationUiEvent()

    /**
     * Represents an event indicating the cancellation of an action or operation.
     */
    data object OnCancel : ValidationUiEvent()
}
