package org.lansaza.storage.scanners

import android.content.Context
import android.net.Uri
import org.lansaza.storage.ResourceStorage

/**
 * Every space on this device, in the order their folders are listed.
 */
class DefaultFileSource : FileSource {

    override fun scan(context: Context, path: String, filter: (String) -> Boolean): List<Uri> {
        return ResourceStorage.listSources(context).flatMap { SpaceFileSource(it).scan(context, path, filter) }
    }
}
