/*
 * Combines several backends for one KFile and asks them in list order. Calls that need one answer
 * return the first usable result, while listing merges all results. partial is true only when
 * every backend is partial.
 */
package org.lansaza.lib.io

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import org.lansaza.lib.ContentSource
import org.lansaza.lib.KFile

internal class CompositeBackend(kFile: KFile, private val backends: List<StorageBackend>) : StorageBackend(kFile) {

    override fun isAvailable(context: Context): Boolean {
        backends.forEach {
            if (it.isAvailable(context)) {
                return true
            }
        }
        return false
    }

    override fun getLocalFile(context: Context): File? {
        backends.forEach {
            val f = it.getLocalFile(context)
            if (f != null) {
                return f
            }
        }
        return null
    }

    /**
     * all() on an empty list is true, so a composite with no backends reports partial.
     */
    override val partial: Boolean
        get() = backends.all { backend -> backend.partial }

    override fun getLastModified(context: Context): Long {
        backends.forEach {
            val lm = it.getLastModified(context)
            // 0 means unknown, so the next backend is asked. If every backend returns 0, the
            // result is 0.
            if (lm != 0L) {
                return lm
            }
        }
        return 0
    }

    override fun listFiles3(context: Context, filter: KFile.Filter2): Array<KFile> {
        // Results are joined in backend order with no de-duplication, so a name found in two
        // backends appears twice.
        return backends.map {
            it.listFiles3(context, filter).toList()
        }.flatten().toTypedArray()
    }

    override fun openStream(context: Context): ContentSource {
        backends.forEach {
            try {
                return it.openStream(context)
            } catch (ignored: FileNotFoundException) {
            }
        }
        throw FileNotFoundException("File not found on any provider $kFile")
    }

}
