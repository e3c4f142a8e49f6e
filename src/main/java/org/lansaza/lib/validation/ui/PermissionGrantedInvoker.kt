/*
 * Turns a permission string into an OnIgnoreRequirement action and passes it to onAction.
 */
package org.lansaza.lib.validation.ui

internal class PermissionGrantedInvoker(
    private val onAction: (ValidationUiAction) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        onAction(ValidationUiAction.OnIgnoreRequirement(value))
    }
}
