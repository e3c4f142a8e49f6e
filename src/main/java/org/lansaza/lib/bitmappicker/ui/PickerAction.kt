/*
 * Closed set of picker actions: requests to pick an image, vector or video, a stored-result
 * report, requests to crop or edit a file, cancel, and an error report.
 */
package org.lansaza.lib.bitmappicker.ui

import androidx.compose.runtime.internal.StabilityInferred
import org.lansaza.config.KSpaceId
import java.io.File

sealed class PickerAction {

    @StabilityInferred(parameters = 1)
    data object OnPickImage : PickerAction()

    @StabilityInferred(parameters = 1)
    data object OnPickVector : PickerAction()

    @StabilityInferred(parameters = 1)
    data object OnPickVideo : PickerAction()

    @StabilityInferred(parameters = 0)
    data class OnImageStored(val fileName: String, val spaceId: KSpaceId) : PickerAction()

    @StabilityInferred(parameters = 0)
    data class OnCropImage(val file: File) : PickerAction()

    @StabilityInferred(parameters = 0)
    data class OnEditImage(val file: File) : PickerAction()

    @StabilityInferred(parameters = 1)
    data object OnCancel : PickerAction()

    @StabilityInferred(parameters = 1)
    data class OnError(val message: String) : PickerAction()
}
