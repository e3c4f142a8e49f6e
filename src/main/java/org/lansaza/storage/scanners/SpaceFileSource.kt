package org.lansaza.storage.scanners

import android.content.Context
import android.net.Uri
import java.io.FileFilter
import org.lansaza.config.PresetSpace
import org.lansaza.storage.ResourceStorage
import org.lansaza.storage.StorageUris

/**
 * The files a space holds (its fonts, icons, bitmaps) below a folder, as space Uris.
 */
class SpaceFileSource(private val spaceId: PresetSpace) : FileSource {

    override fun scan(context: Context, path: String, filter: (String) -> Boolean): List<Uri> {
        return ResourceStorage.create(spaceId)
            .listFiles(context, setOf(path), FileFilter { filter(it.name) })
            .map { StorageUris.spaceUri(spaceId, it) }
    }

    override fun toString() = "SpaceFileSource(${spaceId.folderName})"
}
