package org.lansaza.lib.storagepicker.ui

import android.net.Uri

/**
 * Events emitted by the storage picker UI.
 */
sealed class StoragePickerEvent {
    /**
     * The user chose to skip picking a folder.
     */
    data class OnSkip(val unit: Unit? = null) : StoragePickerEvent()

    /**
     * The user asked to select a folder.
     */
    data class OnSelectFolder(val unit: Unit? = null) : StoragePickerEvent()

    /**
     * The user confirmed the folder at [uri].
     */
    data class OnConfirmFolder(val uri: Uri, val appendFolderSuffix: Boolean = false) :
        StoragePickerEvent()
}
