/*
 * Reads one entry out of a zip archive for archive-scheme URIs, and returns a stream that owns the
 * opened archive.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.util.zip.ZipFile

class ArchiveProvider : StreamProvider() {

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme.equals("archive", ignoreCase = true)
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        val zipFile = File(uri.path ?: "")
        val filePath = uri.getQueryParameter("path")
        return ZipFile(zipFile).let { zip ->
            // Closing the entry stream closes the archive too.
            Result.success(object : FilterInputStream(zip.getInputStream(zip.getEntry(filePath))) {
                // The finally block closes the archive even when closing the entry stream throws,
                // so callers must close the returned stream to release the zip file.
                override fun close() {
                    try {
                        super.close()
                    } finally {
                        zip.close()
                    }
                }
            })
        }
    }
}
