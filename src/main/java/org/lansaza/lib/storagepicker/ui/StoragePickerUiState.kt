/*
 * Immutable UI state; defaults mean no move in progress, no folder dialog and no errors.
 */
package org.lansaza.lib.storagepicker.ui

import android.net.Uri

data class StoragePickerUiState(
    val movingData: Boolean = false,
    val movingProgress: Float = 0f,
    val showFolderDialog: Uri? = null,
    val errorMessages: List<Throwable> = emptyList()
)
