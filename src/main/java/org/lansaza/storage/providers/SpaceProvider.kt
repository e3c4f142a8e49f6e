/*
 * Opens a file inside a preset space for space-scheme URIs. The URI path names the space folder
 * and the path query parameter names the file.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.InputStream
import org.lansaza.config.PresetSpace
import org.lansaza.storage.SpaceStorage

class SpaceProvider : StreamProvider() {

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme.equals("space", ignoreCase = true)
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        // Because of the non-null assertions, a missing path, an unknown folder name or a missing
        // query parameter throws instead of returning a failure.
        val presetSpace = PresetSpace.fromFolderName(uri.path!!.trimStart('/'))!!
        val filePath = uri.getQueryParameter("path")!!
        val storage = SpaceStorage.forSpace(presetSpace)
        // A missing file makes FileInputStream throw FileNotFoundException.
        return FileInputStream(storage.getStorageFile(context, filePath))
            .let { Result.success(it) }
    }
}
