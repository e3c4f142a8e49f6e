/*
 * Forwards each permission string to onAction, wrapped as an OnIgnoreRequirement action.
 */
package org.lansaza.lib.validation.ui

internal class PermissionGrantedListener(
    private val onAction: (ValidationUiAction) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        onAction(ValidationUiAction.OnIgnoreRequirement(value))
    }
}
