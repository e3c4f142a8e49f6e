/*
 * Reads files through documents looked up by AppSettings.getStorageDocument. The document is
 * either the one named by path, or an archive document whose zip entries path addresses. Each
 * method first checks whether kFile.archive is set, then works on the archive document or the path
 * document. It never exposes a local File and reports partial as false.
 */
package org.lansaza.lib.io

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import org.lansaza.config.AppSettings
import org.lansaza.lib.ContentSource
import org.lansaza.lib.KFile
import org.lansaza.lib.extensions.openInputStream2
import org.lansaza.lib.utils.ZipUtils

internal class DocumentBackend(kFile: KFile) : StorageBackend(kFile) {

    override val partial: Boolean = false

    override fun getLocalFile(context: Context): File? {
        return null
    }

    override fun getLastModified(context: Context): Long {
        val appSettings = AppSettings[context]
        if (kFile.archive.isNotEmpty()) {
            // The archive's own timestamp stands for every entry inside it. A missing document
            // gives 0.
            return appSettings.getStorageDocument(kFile.archive)?.lastModified() ?: 0
        }
        return appSettings.getStorageDocument(kFile.path)?.lastModified() ?: 0L
    }

    @Throws(FileNotFoundException::class)
    override fun listFiles3(context: Context, filter: KFile.Filter2): Array<KFile> {
        val appSettings = AppSettings[context]
        val result = ArrayList<KFile>()
        if (kFile.archive.isNotEmpty()) {

            val archiveDoc = appSettings.getStorageDocument(kFile.archive)
            if (archiveDoc != null) {
                // A missing document or a null stream leaves the result empty instead of throwing.
                val stream = archiveDoc.openInputStream2(context)
                if (stream != null) {
                    // listStream lists the zip entries that match kFile.path. Each name the filter
                    // accepts is appended to kFile.
                    listStream(stream, filter, result)
                }
            }
        } else {
            val fileDoc = appSettings.getStorageDocument(kFile.path)
            if (fileDoc != null) {
                // Children are filtered by document name. Each accepted child becomes a KFile with
                // its name appended to kFile's path. No children gives an empty result.
                val documents = fileDoc.listFiles()
                    ?.takeIf { it.isNotEmpty() }
                    ?.filter { filter.accept(it.name) }
                if (documents != null) {
                    for (doc in documents) {
                        result.add(KFile.Builder(kFile).appendPath(doc.name).build())
                    }
                }
            }

        }
        return result.toTypedArray()
    }

    override fun openStream(context: Context): ContentSource {
        val appSettings = AppSettings[context]
        if (kFile.archive.isNotEmpty()) {
            val archiveDoc = appSettings.getStorageDocument(kFile.archive)
            if (archiveDoc != null) {
                var stream = archiveDoc.openInputStream2(context)
                if (stream != null) {
                    // A blank path returns the archive document's stream unchanged.
                    if (kFile.path.isNotBlank()) {
                        stream = ZipUtils.findEntryStream(stream, kFile.rawPath)
                    }
                    return ContentSource.Builder(kFile, stream)
                        .setLength(archiveDoc.length())
                        .setUri(archiveDoc.uri)
                        .build()
                }
            }
        } else {
            val fileDoc = appSettings.getStorageDocument(kFile.path)
            if (fileDoc != null) {
                val stream = fileDoc.openInputStream2(context)
                if (stream != null) {
                    return ContentSource.Builder(kFile, stream)
                        .setLength(fileDoc.length())
                        .setUri(fileDoc.uri)
                        .build()
                }

            }

        }
        // Reached when the document is missing or its stream is null.
        throw FileNotFoundException("SD KFile not found: $this")
    }
}
