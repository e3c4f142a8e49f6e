package org.lansaza.lib.validation.ui

/**
 * A granted click becomes an OnIgnoreRequirement carrying the same permission string.
 */
internal class PermissionGrantedHandler(
    private val onAction: (ValidationUiAction) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        onAction(ValidationUiAction.OnIgnoreRequirement(value))
    }
}
