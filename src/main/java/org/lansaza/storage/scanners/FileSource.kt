package org.lansaza.storage.scanners

import android.content.Context
import android.net.Uri
import java.io.IOException

/**
 * One place files are found in (a space, an archive, a folder): lists the files below [path]
 * whose names pass the filter, as storage Uris that StorageUris builds.
 */
interface FileSource {

    @Throws(IOException::class)
    fun scan(context: Context, path: String, filter: (String) -> Boolean): List<Uri>
}
