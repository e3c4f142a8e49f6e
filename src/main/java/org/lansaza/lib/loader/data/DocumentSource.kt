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
    license: License,
) : ContentPack(parent, license) {

    /**
     * Null when the path is not found under base; files then stay empty and size stays 0.
     */
    private val documentFile: DocumentFile? = base.findByPath(path)
    /**
     * files and size are set together here and are refreshed together only by isAvailable.
     */
    protected var files: List<DocumentFile> = listChildFiles()
    private var size: Long = this.documentFile?.s() ?: 0L

    override val priority: Int
        get() = -50

    private fun listChildFiles(): List<DocumentFile> {
        return documentFile?.listFiles()
            ?.filterNotNull()
            ?.filter { it.q() }
            ?.toList()
            .orEmpty()
    }

    override fun getDisplayName(context: Context): String {
        return context.getString(R.string.item_count, features.size)
    }

    override fun getTitle(context: Context): String = ""

    override fun getDescription(context: Context): String {
        return ResourceRef.create(context.packageName, 0).toString()
    }

    override fun getSizeBytes(context: Context): Long = size

    override fun getSubtitle(context: Context): String {
        return documentFile?.k() ?: ""
    }

    override fun getUri(): Uri {
        // The current size is part of the URI, so the URI changes whenever isAvailable refreshes
        // size.
        return LoaderUri.create(path, size = size).toUri()
    }

    /**
     * Returns true only when the child list differs from the last one seen, storing the new list
     * and size; otherwise returns false.
     */
    override fun isAvailable(context: Context): Boolean {
        val currentFiles = listChildFiles()
        if (currentFiles != files) {
            files = currentFiles
            size = documentFile?.s() ?: 0L
            return true
        }
        return false
    }
}
