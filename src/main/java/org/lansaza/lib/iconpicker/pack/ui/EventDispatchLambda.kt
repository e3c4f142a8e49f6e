/*
 * Each invocation passes the stored callback a PickerEvent.Error constructed with null.
 */
package org.lansaza.lib.iconpicker.pack.ui

internal class EventDispatchLambda(
    private val onEvent: (PickerEvent) -> Unit
) {
    suspend operator fun invoke() {
        onEvent(PickerEvent.Error(null))
    }
}
