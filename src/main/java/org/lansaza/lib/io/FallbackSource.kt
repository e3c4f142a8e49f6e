/*
 * Combines several KFileSource backends and asks them in list order. exists is true when any
 * backend has the file, and isLoaded is true only when all of them report loaded. getFile,
 * getLastModified and load return the first usable answer. list joins the results of every backend
 * and does not remove repeated names.
 */
package org.lansaza.lib.io

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import org.lansaza.lib.KFile
import org.lansaza.lib.KFileData

/**
 * Fallback input stream implementation that uses any of the [backends] available,
 * output will be the first suitable, discarding others
 */
class FallbackSource(kFile: KFile, private val backends: List<KFileSource>) : KFileSource(kFile) {

    override fun exists(context: Context): Boolean {
        return backends.any { it.exists(context) }
    }

    override fun isLoaded(): Boolean {
        // An empty backend list reports loaded, because all over nothing is true.
        return backends.all { it.isLoaded() }
    }

    override fun getFile(context: Context): File? {
        backends.forEach { backend ->
            backend.getFile(context)?.also { return it }
        }
        return null
    }

    override fun getLastModified(context: Context): Long {
        backends.forEach { backend ->
            val lastModified = backend.getLastModified(context)
            // 0L means "unknown", so a backend reporting 0 is skipped in favour of the next one.
            if (lastModified != 0L) return lastModified
        }
        return 0L
    }

    override fun list(context: Context, filter: KFile.FileFilter2): Array<KFile> {
        return backends.flatMap {
            it.list(context, filter).toList()
        }.toTypedArray()
    }

    override fun load(context: Context): KFileData {
        // Only FileNotFoundException moves on to the next backend; any other exception propagates
        // at once and ends the search.
        backends.forEach { backend ->
            try {
                return backend.load(context)
            } catch (e: FileNotFoundException) {
                // Not found on this backed, try next
            }
        }
        throw FileNotFoundException("File not found on any provider $kFile")
    }
}
