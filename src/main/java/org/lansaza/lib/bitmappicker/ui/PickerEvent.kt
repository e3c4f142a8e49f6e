/*
 * Lists each outcome the image picker view model can report, from mode requests to stored files
 * and errors.
 */
package org.lansaza.lib.bitmappicker.ui

import java.io.File
import org.lansaza.config.PresetSpace

sealed class PickerEvent {
    /**
     * Carries the resolved space, not the raw ID string.
     */
    data class OnImageStored(val fileName: String, val spaceId: PresetSpace) : PickerEvent()
    data class OnError(val message: String) : PickerEvent()
    data object OnPickImage : PickerEvent()
    data object OnPickVector : PickerEvent()
    data object OnPickVideo : PickerEvent()
    data class OnEditImage(val file: File) : PickerEvent()
    data class OnCropImage(val file: File) : PickerEvent()
    data object OnCancel : PickerEvent()
}
