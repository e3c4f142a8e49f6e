/*
 * Exposes a folder, found by path under a DocumentFile root, as a ContentPack that caches its
 * direct child files and the folder's length. Only isAvailable refreshes the cache, and the length
 * feeds getSize and the sdcard URI's lastModified value.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.extensions.findByPath
import resources.R

abstract class DocumentSource(
    base: DocumentFile,
    private val path: String,
    parent: DocumentSource?,
    license: PackLicense,
) : ContentPack(parent, license) {

    /**
     * Must stay declared before files and size: initializers run top to bottom, so listChildFiles
     * would otherwise see null and return nothing.
     */
    private val documentFile: DocumentFile? = base.findByPath(path)
    protected var files: List<DocumentFile> = listChildFiles()
    private var size: Long = this.documentFile?.length() ?: 0L

    override val flags: Int
        get() = -50

    /**
     * Keeps regular files only, dropping subfolders; a missing folder gives an empty list.
     */
    private fun listChildFiles(): List<DocumentFile> {
        return documentFile?.listFiles()
            ?.filterNotNull()
            ?.filter { it.isFile }
            ?.toList()
            .orEmpty()
    }

    override fun getDisplayName(context: Context): String {
        return context.getString(R.string.item_count, presets.size)
    }

    override fun getTitle(context: Context): String = ""

    override fun getDisplayPath(context: Context): String {
        return ResourceRef.create(context.packageName, 0).toString()
    }

    override fun getSize(context: Context): Long = size

    override fun getName(context: Context): String {
        return documentFile?.name ?: ""
    }

    override val uri: Uri
        get() = ArchiveUri.createSdcardUri(path, lastModified = size).uri

    /**
     * Returns true only when the fresh listing differs from the cached one, then replacing it and
     * re-reading the length; otherwise nothing changes.
     */
    override fun isAvailable(context: Context): Boolean {
        val currentFiles = listChildFiles()
        if (currentFiles != files) {
            files = currentFiles
            size = documentFile?.length() ?: 0L
            return true
        }
        return false
    }
}
