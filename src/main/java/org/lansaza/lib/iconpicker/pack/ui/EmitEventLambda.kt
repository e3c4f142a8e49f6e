/*
 * Suspending block that ignores its scope and sends FilterSelected(null) to the callback.
 */
package org.lansaza.lib.iconpicker.pack.ui

import kotlinx.coroutines.CoroutineScope

private class EmitEventLambda(val onEvent: (IconPickerEvent) -> Unit) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onEvent(IconPickerEvent.FilterSelected(null))
    }
}
