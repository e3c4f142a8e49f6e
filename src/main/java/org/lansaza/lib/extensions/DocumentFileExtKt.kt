package org.lansaza.lib.extensions

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import kotlin.io.copyTo
import kotlin.io.use
import org.lansaza.lib.AppLogger
import xyz.quaver.io.f_2

/**
 * With recursive set, subfolders are replaced by their contents, so the result holds only files;
 * otherwise direct children, folders included, are returned. A receiver that is not a directory
 * gives an empty array.
 */
fun DocumentFile.listFiles(recursive: Boolean = false): Array<DocumentFile> {
    val result = mutableListOf<DocumentFile>()
    if (isDirectory) {
        // The member listFiles() takes precedence over this extension, so this is the platform's
        // one-level listing, not a recursive call.
        this.listFiles().forEach { f ->
            if (f.isDirectory && recursive) {
                result.addAll(f.listFiles(true))
            } else {
                result.add(f)
            }
        }
    }
    return result.toTypedArray()
}

fun DocumentFile.findByPath(path: String?): DocumentFile? {
    // Empty segments are skipped, so "a//b/" resolves like "a/b". A null path gives null and an
    // empty path gives the receiver itself. Each name is matched ignoring case through the cached
    // children.
    return path?.split("/")?.filter { it.isNotEmpty() }?.fold(this as DocumentFile?) { f, name ->
        f?.findChildIgnoreCase(name)
    }
}

fun DocumentFile.copyTo(
    context: Context,
    dst: DocumentFile,
    recursive: Boolean = false,
    callback: ((DocumentFile, List<String>) -> Unit)? = null,
    copy: (Context, Uri, Uri) -> Long = { c, s, d -> copyFile(c, s, d) },
) {
    AppLogger.info(typeName, "Copy ${this.uri} to ${dst.uri}")
    // Copying onto itself is skipped; with recursive set, the final step would otherwise delete
    // the source.
    if (this.uri == dst.uri) {
        AppLogger.info(typeName, "Src and destination are the same")
        return
    }
    // For "a/b/c.txt", folders a and b are found or created under dst, and c.txt is then placed in
    // b.
    var failed = false
    walkFiles { src, fullPath ->
        // Call the callback if present
        callback?.invoke(src, fullPath)
        // The last segment is the name of the file itself, so we do not need that
        fullPath.toMutableList().apply {
            removeAt(lastIndex)
        }.fold(dst as DocumentFile?) { p, name ->
            // Create all intermediate folders
            AppLogger.info(typeName, "Create folder $name in ${p?.uri}")
            p?.findOrCreateDirectory(name)
        }.let { p ->
            if (src.isDirectory) {
                // This is a subfolder, add it down the line
                p?.findOrCreateDirectory(fullPath.last())
            } else if (src.isFile) {
                // This is a file, copy it to the destination
                p?.findOrCreateFile(src.type ?: "application/octet-stream", fullPath.last())?.let { dstFile ->
                    val bytes = copy(context, src.uri, dstFile.uri)
                    // Here recursive means move. A source file is deleted once its copy reports at
                    // least one byte; empty files stay until the final sweep, and a failed copy
                    // (-1) cancels that sweep.
                    if (bytes < 0L) failed = true
                    if (bytes > 0L && recursive) {
                        // File was copied, delete it from the original one
                        src.delete()
                    }
                }
            }
        }
    }
    // This removes whatever the loop left in the source tree, unless a copy failed. The receiver
    // folder itself stays, because deleteRecursively only collects entries under it.
    if (recursive && !failed) {
        // Remove what is left in the source folder
        deleteRecursively()
    }
}

fun DocumentFile.deleteRecursively() {
    val deleteList = mutableListOf<DocumentFile>()
    // Files are deleted as they are visited. Folders are deleted afterwards so the walk can still
    // descend into them.
    walkFiles { src, _ ->
        if (src.isFile) {
            // Delete this file
            src.delete()
        } else if (src.isDirectory) {
            // Save this folder for deletion
            deleteList.add(src)
        }
    }
    // Folders are deleted in the order the walk found them, parents first.
    deleteList.forEach {
        it.delete()
    }
}



fun DocumentFile.scanFileNames(context: Context): List<String>? {
    val scanStartTime = System.currentTimeMillis()

    // Each entry is parsed as a Uri and reduced to the text after its last "/". A null listing
    // returns null.
    val children = f_2.d(context, uri, null).list()?.map { Uri.parse(it) }
        ?.mapNotNull { it.lastPathSegment }?.mapNotNull { it.split("/").lastOrNull() } ?: return null
    // Milliseconds are divided by 1000.0 to give seconds, so 1500 ms logs 1.5s.
    val scanDuration = (System.currentTimeMillis() - scanStartTime) / 1000.0
    AppLogger.info(typeName, "Scan of ${children.size} files on ${uri} took ${scanDuration}s")
    return children
}

fun DocumentFile.findOrCreateFile(type: String, path: String): DocumentFile? {
    val fullPath = path.split("/").filter { it.isNotEmpty() }
    // An existing entry found ignoring case wins. Otherwise missing folders are created, and the
    // last segment becomes a file of the given type. The creation pass uses findFile, which
    // matches case exactly.
    return findByPath(path) ?: fullPath.filter { it.isNotEmpty() }.foldIndexed(this as DocumentFile?) { index, p, name ->
        if (index >= fullPath.size - 1) {
            p?.findFile(name) ?: p?.createFile(type, name)
        } else {
            p?.findFile(name) ?: p?.createDirectory(name)
        }
    }
}

fun DocumentFile.evictFromCache() {
    // Remove from all caches
    val uri = this.uri.toString()
    // All three caches are keyed by the URI string. The observer is unregistered so it is not
    // notified again.
    DocumentFileCache.childCache.remove(uri)
    DocumentFileCache.cache.remove(uri)
    DocumentFileCache.observers.remove(uri)?.let { (observer, contentResolver) ->
        contentResolver.unregisterContentObserver(observer)
    }
}

/**
 * On a top-level function this locks the file's class, so lookups for all folders run one at a
 * time.
 */
@Synchronized
fun DocumentFile.getCachedChildren(): Map<String, DocumentFile> {
    val scanStartTime = System.currentTimeMillis()
    // Check existence in cache
    DocumentFileCache.childCache[this.uri.toString()]?.let { return it }
    // On a miss the folder is listed once, and the map is reused until evictFromCache.
    val children = listFiles()
    val scanDuration = (System.currentTimeMillis() - scanStartTime) / 1000.0
    AppLogger.info(typeName, "Cached ${children.size} entries in ${uri} in ${scanDuration}s")

    // Children without a name are dropped. If two share a name, the later one wins in toMap.
    return children.mapNotNull { f -> f.name?.let { name -> name to f } }.toMap().also { result ->
        // Store in cache
        DocumentFileCache.childCache[uri.toString()] = result
    }
}

/**
 * Entries are visited depth-first, each before its own children, with the path from the receiver
 * down to it. A file c in a/b gets ["a","b","c"].
 */
fun DocumentFile.walkFiles(parentSegments: List<String> = emptyList(), callback: (DocumentFile, List<String>) -> Unit) {
    if (isDirectory) {
        listFiles().forEach {
            val path = parentSegments.toMutableList().apply {
                it.name?.let { name ->
                    add(name)
                }
            }
            callback(it, path)
            if (it.isDirectory) {
                it.walkFiles(path, callback)
            }
        }
    }
}

@Synchronized
private fun DocumentFile.findChildIgnoreCase(name: String): DocumentFile? {
    return getCachedChildren().let {
        it.firstNotNullOfOrNull { (n, f) -> f.takeIf { n.lowercase() == name.lowercase() } }
    }
}

fun DocumentFile.openInputStream(context: Context): InputStream? = context.contentResolver.openInputStream(this.uri)

/**
 * "wt" truncates, so a shorter write leaves no old trailing bytes.
 */
@Throws(FileNotFoundException::class)
fun DocumentFile.openOutputStream(
    context: Context,
    mode: String = "wt"
): OutputStream? = context.contentResolver.openOutputStream(this.uri, mode)

/**
 * A file with this name is returned as is, even though it is not a directory.
 */
fun DocumentFile.findOrCreateDirectory(name: String): DocumentFile? =
    findFile(name) ?: createDirectory(name)

/**
 * Returns the bytes copied, or -1 when either stream cannot be opened. An empty file gives 0. The
 * destination is opened before the source.
 */
private fun DocumentFile.copyFile(context: Context, src: Uri, dest: Uri): Long {

    AppLogger.info(typeName, "Copy file $src to $dest")
    val bytes = context.contentResolver.openOutputStream(dest, "wt")?.use { output ->
        context.contentResolver.openInputStream(src)?.use { input ->
            input.copyTo(output)
        }
    }
    return bytes ?: -1
}
