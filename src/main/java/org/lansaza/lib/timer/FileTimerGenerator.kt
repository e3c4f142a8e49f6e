/*
 * Keeps a shuffled playlist of files from one directory and hands them out one at a time. The
 * first update lists the directory, through the app's storage folder tree when the path contains
 * that folder's name and otherwise through a plain File wrapper. It keeps names that match the
 * image pattern or the regex, then shuffles them. Each update moves to the next entry and
 * reshuffles on wrap-around, and next turns the current entry into a "file:/" string.
 */
package org.lansaza.lib.timer

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.util.regex.Pattern
import org.lansaza.config.AppSettings

class FileTimerGenerator(interval: Long,
                         private val fileMode: FileMode,
                         private val dir:String,
                         reg: String): TimerGenerator<String>(interval) {

    enum class FileMode {
            RND_FILE,
            RND_IMG
    }

    /**
     * reg is placed unescaped between wildcards, so any name containing a match passes and regex
     * symbols in reg keep their meaning; for example, reg "cat" accepts "my_cat.png".
     */
    private val regex = ".*$reg.*".toRegex()
    private var index: Int = 0
    private var files: ArrayList<File>? = null

    override fun update(context: Context?) {
        // The list is built only once; if the directory can't be read it stays null, and the
        // listing is tried again on the next update.
        if (files == null) {
            val path = File(dir).path
            val docFile = context?.let { ctx ->
                var docfile: DocumentFile? = null
                AppSettings[ctx].getStorageFolder()?.let { root ->
                    if(!root.name.isNullOrBlank()) {
                        // Build storage internal path
                        val fname = "/${root.name}/"
                        // A path is mapped into the tree only when it contains "/<root name>/",
                        // with the part after it used as the sub-folder; otherwise null falls
                        // through to the plain File wrapper.
                        if (path.contains(fname)) {
                            val substr = path.substringAfter(fname)
                            docfile = AppSettings[ctx].getStorageFolder( substr)
                                    ?.takeIf { it.isDirectory && it.canRead() }
                        }
                    }
                }
                docfile
            } ?: DocumentFile.fromFile(File(dir))
            if (docFile.isDirectory && docFile.canRead()) {
                val fileList = arrayListOf<File>()
                docFile.listFiles()
                        .filter { it.isFile }
                        .map { it.name ?: "" }
                        .forEach {
                            // Entries are rebuilt from dir and the listed name, so files found
                            // through the tree still resolve to the original path.
                            val file = File(path, it)
                            if (fileMode == FileMode.RND_IMG) {
                                if (IMAGE_PATTERN.matcher(it).matches()) {
                                    fileList.add(file)
                                }
                            } else {
                                if (it.matches(regex)) {
                                    fileList.add(file)
                                }
                            }
                        }
                fileList.shuffle()
                files = fileList
            }
        }
        files?.let {
            if (it.size > 0) {
                // The index advances right after listing, so with three files the first call
                // leaves index 1; at the end of the list it is reshuffled and index restarts at 0.
                index = if (index + 1 >= it.size) {
                    it.shuffle()
                    0
                } else {
                    index + 1
                }
            }
        }
    }

    override fun next(): String {
        return files?.getOrNull(index)?.let {
            "file:/" + it.absolutePath
        } ?: ""
    }

    companion object {
        private val IMAGE_PATTERN = Pattern.compile(".*\\.(?i)(jpg|png|gif|bmp)$")
    }

}
