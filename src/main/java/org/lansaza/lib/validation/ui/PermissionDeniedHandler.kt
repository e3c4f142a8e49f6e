package org.lansaza.lib.validation.ui

/**
 * A denied click becomes an OnFixRequirement carrying the same permission string.
 */
internal class PermissionDeniedHandler(
    private val onAction: (ValidationUiAction) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        onAction(ValidationUiAction.OnFixRequirement(value))
    }
}
