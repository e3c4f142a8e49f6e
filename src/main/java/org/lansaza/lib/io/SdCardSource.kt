/*
 * Reads KFiles from the storage folder given by AppSettings.getStorageFolder, opening each one
 * through the ContentResolver by the found file's uri. When an archive is set, that is the file
 * looked up, and path names an entry inside it. Without an archive, path is the file or folder
 * itself. load throws FileNotFoundException when nothing can be opened, so FallbackSource can move
 * on to its next backend.
 */
package org.lansaza.lib.io

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import org.lansaza.config.AppSettings
import org.lansaza.lib.KFile
import org.lansaza.lib.KFileData
import org.lansaza.lib.utils.ZipUtils

/**
 * Reads data from a KFile that lives outside the Android FS
 */
class SdCardSource internal constructor(kFile: KFile) : KFileSource(kFile) {

    private var loaded: Boolean = false

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun getFile(context: Context): File? {
        return null
    }

    override fun getLastModified(context: Context): Long {
        val settings = AppSettings.get(context)
        // The archive takes precedence. With archive "a.zip" and path "b.json", the time of a.zip
        // is returned.
        val file = settings.getStorageFolder(if (kFile.archive.isNotEmpty()) kFile.archive else kFile.path)
        return file?.lastModified() ?: 0L
    }

    override fun list(context: Context, filter: KFile.FileFilter2): Array<KFile> {
        val settings = AppSettings.get(context)
        val result = ArrayList<KFile>()
        if (kFile.archive.isNotEmpty()) {
            // The archive stream is given to listStream, which lists the zip entries under path.
            settings.getStorageFolder(kFile.archive)?.also { archiveFile ->
                context.contentResolver.openInputStream(archiveFile.uri)?.also { inputStream ->
                    // Look for content in archive
                    listStream(inputStream, filter, result)
                }
            }
        } else {
            // A missing folder or an empty folder both leave result empty.
            settings.getStorageFolder(kFile.path)?.also { folder ->
                folder.listFiles()
                    ?.takeIf { it.isNotEmpty() }
                    ?.filter { filter.accept(it.name) }
                    ?.forEach {
                        // Each child name is appended to this kFile's path to form the child
                        // KFile.
                        result.add(KFile.Builder(kFile).appendPath(it.name).build())
                    }
            }
        }
        return result.toTypedArray()
    }

    override fun load(context: Context): KFileData {
        val settings = AppSettings.get(context)
        if (kFile.archive.isNotEmpty()) {
            // Find archive in SD
            val archiveFile = settings.getStorageFolder(kFile.archive)
            if (archiveFile != null) {
                val inputStream = context.contentResolver.openInputStream(archiveFile.uri)
                if (inputStream != null) {
                    // A blank path returns the whole archive; otherwise the stream is advanced
                    // to the entry. Version is the file's modification time, so an edited file
                    // reads as a new version.
                    val preBuild = KFileData.KFileDataBuilder(kFile,
                        if (kFile.path.isBlank()) {
                            // Load the archive
                            inputStream
                        } else {
                            // Load archive entry
                            ZipUtils.seekToEntry(inputStream, kFile.path)
                        }
                    )
                        .withVersion(archiveFile.lastModified())
                        .withSize(archiveFile.length())
                    // The size is the whole archive's length, even when the stream is advanced to
                    // a single entry.
                    return preBuild.build()
                }
            }
        } else {
            val file = settings.getStorageFolder(kFile.path)
            if (file != null) {
                val inputStream = context.contentResolver.openInputStream(file.uri)
                if (inputStream != null) {
                    return KFileData.KFileDataBuilder(kFile, inputStream)
                            .withVersion(file.lastModified())
                            .withSize(file.length())
                            .build()
                }
            }
        }
        // Reached when the storage lookup returns null or the resolver gives no stream.
        throw FileNotFoundException("SD KFile not found: $this")
    }
}
