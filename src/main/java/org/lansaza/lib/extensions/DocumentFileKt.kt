/*
 * Extension functions for Storage Access Framework document trees: writing through a temp file,
 * opening streams, listing, case-insensitive path lookup, recursive walk, delete and copy.
 * walkRecursive produces (file, path segments) pairs, which deleteRecursively and copyTree
 * consume. copyTree rebuilds folders with findOrCreateChild and files with findOrCreateFileAtPath.
 * listCachedChildren stores each directory's children in DocumentFileCache.childCache, keyed by
 * the directory's uri string. clearCacheEntry must run after that directory changes, as
 * writeToFile does, or findByPath can return stale entries.
 */
package org.lansaza.lib.extensions

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.lansaza.lib.Logger

/**
 * Writes through a "<fileName>.tmp" sibling, so a failing or empty write leaves any existing
 * fileName untouched. Returns the final document, or null when block wrote no bytes.
 */
fun DocumentFile.writeToFile(
    context: Context,
    fileName: String,
    mimeType: String = "application/octet-stream",
    block: (OutputStream) -> Unit
): DocumentFile? {
    val tmpName = "$fileName.tmp"
    // Removes a temp left by an earlier run so that tmpName is free for createFile.
    findFile(tmpName)?.delete()
    val file = createFile(mimeType, tmpName) ?: throw IOException("Unable to create temp $tmpName")
    try {
        val os = file.openOutputStream(context) ?: throw IOException("Null temp output stream")
        os.use { block(it) }
        // Empty output counts as failure: only the temp is deleted and null is returned, so an
        // existing fileName survives.
        if (file.length() > 0) {
            findFile(fileName)?.delete()
            // When the rename fails, the temp content is copied into a newly created fileName and
            // the temp is then deleted.
            if (file.renameTo(fileName)) {
                // Drops this directory's cached children so the new name is visible to findByPath.
                clearCacheEntry()
                return file
            }
            val result = createFile(mimeType, fileName) ?: throw IOException("Unable to create $fileName")
            val rs = result.openOutputStream(context)
            rs?.let {
                rs.use { ors ->
                    val iss = file.openInputStream(context) ?: throw IOException("Null temp read")
                    iss.use { iis ->
                        iis.copyTo(ors)
                    }
                }
            }
            file.delete()
            clearCacheEntry()
            return result
        }
        file.delete()
        return null
    } catch (e: Throwable) {
        file.delete()
        throw e
    }
}

fun DocumentFile.openInputStream(context: Context): InputStream? {
    return context.contentResolver.openInputStream(uri)
}

/**
 * The default mode "wt" truncates existing content instead of appending to it.
 */
fun DocumentFile.openOutputStream(context: Context, mode: String = "wt"): OutputStream? {
    return context.contentResolver.openOutputStream(uri, mode)
}

fun DocumentFile.listFileNames(context: Context): List<String>? {
    val entryTime = System.currentTimeMillis()
    // A document id holds the whole path ("primary:Kustom/fonts/x.ttf"): each entry keeps the part
    // of its decoded last path segment after the last "/", the file name.
    return listFiles()
        .map { it.uri.toString() }
        ?.map { Uri.parse(it) }
        ?.map { it.lastPathSegment }
        ?.filterNotNull()
        ?.mapNotNull { it.split("/").lastOrNull() }
        ?.also {
            val exitTime = System.currentTimeMillis()
            // Milliseconds are converted to seconds, so 1500 ms is logged as 1.5s.
            val duration = (exitTime - entryTime) / 1000.0
            Logger.debug(
                logTag(),
                "Scan of ${it.size} files on $uri took ${duration}s"
            )
        }
}

/**
 * With recursive false, subdirectories are returned as entries. With recursive true, only their
 * contents are added, never the subdirectories themselves. A receiver that is not a directory
 * yields an empty array.
 */
fun DocumentFile.listFilesRecursive(recursive: Boolean = false): Array<DocumentFile> {
    val result = mutableListOf<DocumentFile>()
    if (isDirectory) {
        listFiles().forEach {
            if (it.isDirectory) {
                if (recursive)
                    result += it.listFilesRecursive(true)
                else
                    result += it
            } else {
                result += it
            }
        }
    }
    return result.toTypedArray()
}

/**
 * Compares lowercased names, so "Fonts" matches "fonts". When names differ only by case, the first
 * one in listing order wins, because the cached map keeps insertion order.
 */
@Synchronized
private fun DocumentFile.findChildIgnoreCase(name: String): DocumentFile? =
    listCachedChildren().entries
        .firstOrNull { it.key.lowercase() == name.lowercase() }
        ?.value

/**
 * Empty segments are dropped, so "/a//b/" resolves like "a/b" and an empty path returns this. The
 * result is null once any segment is missing.
 */
fun DocumentFile.findByPath(path: String?): DocumentFile? {
    if (path == null) return null
    var file: DocumentFile? = this
    path.split("/")
        .filter { it.isNotEmpty() }
        .forEach { file = file?.findChildIgnoreCase(it) }
    return file
}

fun DocumentFile.findOrCreateChild(name: String): DocumentFile? {
    // findFile is exact-match and uncached. An existing plain file with this name is returned
    // instead of a new directory.
    return this.findFile(name) ?: this.createDirectory(name)
}

/**
 * Tries the cached case-insensitive lookup first. Otherwise, for "a/b/c.ttf", it finds or creates
 * directories a and b, then finds or creates c.ttf with type as its MIME type.
 */
fun DocumentFile.findOrCreateFileAtPath(type: String, path: String): DocumentFile? {
    val file = findByPath(path)
    return if (file != null) {
        file
    } else {
        var file: DocumentFile? = this
        val parts = path.split("/").filter { it.isNotEmpty() }
        parts.forEachIndexed { index, part ->
                if (index < parts.size - 1) {
                    file = file?.findOrCreateChild(part)
                } else {
                    file = file?.findFile(part) ?: file?.createFile(type, part)
                }
            }
        file
    }
}

fun DocumentFile.clearCacheEntry() {
    val key = uri.toString()
    DocumentFileCache.childCache.remove(key)
    DocumentFileCache.cache.remove(key)
    // Also unregisters any content observer stored under this uri. Only this uri's entries are
    // cleared, not those of its descendants.
    DocumentFileCache.observers.remove(key)?.also { (observer, resolver) ->
        resolver.unregisterContentObserver(observer)
    }
}

/**
 * Files are deleted during the walk. Directories are collected and deleted afterwards in visit
 * order, parents before their subdirectories. The receiver is never passed to the callback, so it
 * is not deleted.
 */
fun DocumentFile.deleteRecursively() {
    val toDelete = mutableListOf<DocumentFile>()
    walkRecursive { documentFile, _ ->
        if (documentFile.isFile) {
            documentFile.delete()
        } else if (documentFile.isDirectory) {
            toDelete += documentFile
        }
    }
    toDelete.forEach { it.delete() }
}

@Synchronized
fun DocumentFile.listCachedChildren(): Map<String, DocumentFile> {
    val entryTime = System.currentTimeMillis()
    val key = uri.toString()
    // Only the first call lists the directory. Later calls return the cached map until
    // clearCacheEntry removes it. Children without a name are left out.
    return DocumentFileCache.childCache.getOrPut(key) {
        listFiles().also {
            val exitTime = System.currentTimeMillis()
            val duration = (exitTime - entryTime) / 1000.0
            Logger.debug(
                logTag(),
                "Cached ${it.size} entries in $uri in ${duration}s"
            )
        }.mapNotNull { file -> file.name?.let { it to file } }
            .toMap(mutableMapOf())
    }
}

fun DocumentFile.copyTree(
    context: Context,
    dst: DocumentFile,
    deleteSource: Boolean = false,
    beforeCopy: ((DocumentFile, List<String>) -> Unit)? = null,
    copy: (Context, Uri, Uri) -> Long = { ctx, from, to ->
        copyFileContent(this, ctx, from, to)
    }
) {
    Logger.debug(logTag(), "Copy ${this.uri} to ${dst.uri}")
    if (this.uri == dst.uri) {
        Logger.debug(logTag(), "Src and destination are the same")
    } else {
        val flattenedTree = mutableListOf<Pair<DocumentFile, List<String>>>()

        // The whole tree is snapshotted before anything is created, so entries made during the
        // copy are not visited.
        this.walkRecursive { srcFile, pathSegments ->
            flattenedTree.add(Pair(srcFile, pathSegments.toList()))
        }

        val filesToDelete = mutableListOf<DocumentFile>()
        val foldersToDelete = mutableListOf<DocumentFile>()

        flattenedTree.forEach {
            val srcFile = it.first
            val pathSegments = it.second

            beforeCopy?.invoke(srcFile, pathSegments)

            val pathSegmentsWithoutName = pathSegments.toMutableList()
            // Drops the entry's own name to leave its parent path, e.g. ["fonts","x.ttf"] becomes
            // ["fonts"].
            pathSegmentsWithoutName.removeAt(pathSegmentsWithoutName.lastIndex)

            var currentDestinationFolder: DocumentFile? = dst
            pathSegmentsWithoutName.forEach { pathSegment ->
                Logger.debug(logTag(), "Create folder $pathSegment in ${currentDestinationFolder?.uri}")
                currentDestinationFolder = currentDestinationFolder?.findOrCreateChild(pathSegment)
            }
            if (srcFile.isDirectory) {
                currentDestinationFolder?.findOrCreateChild(pathSegments.last())
                foldersToDelete += srcFile
            } else if (srcFile.isFile) {
                // create path
                if (currentDestinationFolder != null) {
                    // The source's MIME type, or octet-stream when it is unknown, becomes the type
                    // of a newly created destination file.
                    val fileName = srcFile.type ?: "application/octet-stream"
                    currentDestinationFolder?.findOrCreateFileAtPath(
                        fileName, pathSegments.last()
                    )?.let { destFile ->
                        copy(context, srcFile.uri, destFile.uri)
                        // The source is queued for deletion only when the destination exists and
                        // its length equals the source length. Otherwise a warning is logged and
                        // the source is kept.
                        if (deleteSource && destFile.exists() && destFile.length() == srcFile.length()) {
                            filesToDelete += srcFile
                        } else if (deleteSource) {
                            Logger.warning(logTag(), "Not deleting ${srcFile.uri}: copy unverified (dst exists=${destFile.exists()}, src=${srcFile.length()}, dst=${destFile.length()})")
                        }
                    }
                }
            }
        }
        if (deleteSource) {
            filesToDelete.forEach {
                it.delete()
            }

            // Sorting by descending uri length deletes deeper folders before their parents. A
            // folder still holding a kept file is not empty and stays.
            foldersToDelete.sortedWith { o1, o2 ->
                o2.uri.toString().length.compareTo(o1.uri.toString().length)
            }.forEach {
                if (it.listFiles().isEmpty()) {
                    it.delete()
                }
            }
        }
    }


}

/**
 * Returns the byte count from copyTo, or -1 when either stream could not be opened. The
 * destination is opened with "wt", so it is truncated first.
 */
private fun copyFileContent(documentFile: DocumentFile, context: Context, srcFile: Uri, destFile: Uri): Long {
    Logger.debug(documentFile.logTag(), "Copy file ${srcFile} to ${destFile}")
    context.contentResolver.openOutputStream(destFile, "wt")?.use { out ->
        return context.contentResolver.openInputStream(srcFile)?.use {
            it.copyTo(out)
        } ?: -1
    }
    return -1
}


/**
 * Recursively walks a tree, calling the [callback] on each visited file.
 */
fun DocumentFile.walkRecursive(
    parentSegments: List<String> = emptyList(),
    callback: (DocumentFile, List<String>) -> Unit
) {
    // Visits in pre-order: each child's callback runs before its descendants'. Segments exclude
    // the receiver's own name, and a child without a name gets its parent's segments.
    if (this.isDirectory) {
        this.listFiles().forEach {
            val pathSegments = parentSegments.toMutableList()
            it.name?.let { fileName -> pathSegments.add(fileName) }
            callback(it, pathSegments)
            if (it.isDirectory) {
                it.walkRecursive(pathSegments, callback)
            }
        }
    }
}
