/*
 * Forwards each permission string to onAction, wrapped as an OnFixRequirement action.
 */
package org.lansaza.lib.validation.ui

internal class PermissionDeniedListener(
    private val onAction: (ValidationUiAction) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        onAction(ValidationUiAction.OnFixRequirement(value))
    }
}
