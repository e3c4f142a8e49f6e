package org.lansaza.lib.validation.ui

/**
 * A denied click becomes a FixRequirementAction carrying the same permission string.
 */
internal class PermissionDeniedHandler(
    private val onAction: (ValidationUiAction) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        onAction(ValidationUiAction.FixRequirementAction(value))
    }
}
