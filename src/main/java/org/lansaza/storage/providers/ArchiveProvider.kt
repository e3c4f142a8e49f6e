package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.InputStream
import java.util.zip.ZipFile

class ArchiveProvider : StreamProvider() {

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme.equals("archive", ignoreCase = true)
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        val zipFile = File(uri.path ?: "")
        val filePath = uri.getQueryParameter("path")
        return ZipFile(zipFile).let {
            Result.success(it.getInputStream(it.getEntry(filePath)))
        }
    }
}
