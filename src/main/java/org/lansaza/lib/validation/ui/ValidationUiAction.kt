package org.lansaza.lib.validation.ui

import org.lansaza.lib.validation.model.ValidationActionState

/**
 * Represents user interactions in the validation UI.
 */
sealed class ValidationUiAction {
    /**
     * Action triggered when a requirement is to be fixed.
     *
     * @param requirementId The ID of the requirement to fix.
     */
    data class OnFixRequirement(val requirementId: String) : ValidationUiAction()

    /**
     * Action triggered when a requirement's action state is to be changed.
     *
     * @param requirementId The ID of the requirement to change.
     * @param actionState The new action state.
     */
    data class OnChangeRequirementAction(
        val requirementId: String,
        val actionState: ValidationActionState
    ) : ValidationUiAction()

    /**
     * Action triggered when a requirement's action state is to be toggled.
     *
     * @param requirementId The ID of the requirement to toggle.
     */
    data class OnToggleRequirement(val requirementId: String) : ValidationUiAction()


    /**
     * Action triggered when a requirement's action state is to be ignored.
     *
     * @param requirementId The ID of the requirement to ignore.
     */
    data class OnIgnoreRequirement(val requirementId: String) : ValidationUiAction()

    /**
     * Action triggered when the validation process is completed.
     */
    data object OnComplete : ValidationUiAction()

    /**
     * Action triggered when the validation process is cancelled.
     */
    data object OnCancel : ValidationUiAction()
}
