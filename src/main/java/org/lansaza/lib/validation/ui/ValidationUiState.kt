/*
 * Holds the validation screen's requirement list and status flags; the finish action is enabled
 * only when no requirement is PENDING.
 */
package org.lansaza.lib.validation.ui

import org.lansaza.lib.validation.model.ValidationActionState
import validation.ValidationRequirementItem

data class ValidationUiState(
    val requirements: List<ValidationRequirementItem> = emptyList(),
    val isProcessing: Boolean = false,
    val error: String? = null,
    val isInitialized: Boolean = false,
    val ignoredReset: Boolean = false,
    val deniedPermissions: Set<String> = emptySet()
) {
    val pendingRequirements: Int
        get() = requirements.count { it.state == ValidationActionState.PENDING }

    /**
     * An empty list gives 0 pending, so finishing is enabled.
     */
    val isFinishProcessEnabled: Boolean
        get() = pendingRequirements == 0
}
