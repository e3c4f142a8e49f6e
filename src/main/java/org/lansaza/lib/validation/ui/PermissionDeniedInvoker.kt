/*
 * Turns a permission string into an OnFixRequirement action and passes it to onAction.
 */
package org.lansaza.lib.validation.ui

internal class PermissionDeniedInvoker(
    private val onAction: (ValidationUiAction) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        onAction(ValidationUiAction.OnFixRequirement(value))
    }
}
