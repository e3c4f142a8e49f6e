/*
 * Reads a ZipInputStream forward, one entry at a time. Both functions advance the same stream, so
 * after openEntry returns, the stream sits at the matched entry's data.
 */
package org.lansaza.lib.extensions

import java.io.FileNotFoundException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

fun ZipInputStream.forEachEntry(callback: (ZipEntry, InputStream) -> Unit) {
    var entry = this.nextEntry
    while (entry != null) {
        callback(entry, this)
        entry = this.nextEntry
    }
}

/**
 * Scan a ZIP stream until one of the provided file names is found and capture the matching entry.
 */
@Throws(FileNotFoundException::class)
fun ZipInputStream.openEntry(vararg files: String): ZipStreamEntry {
    // If the list is empty or its first name is blank, the scan is skipped and an entry with a
    // null name is returned at the current position.
    if (files.isNotEmpty() && files.first().isNotEmpty()) {
        while (true) {
            val entry = nextEntry ?: throw FileNotFoundException("None of these files have been found in ZIP stream: ${files.contentToString()}")
            if (entry.name in files) {
                return ZipStreamEntry(
                    entry.name,
                    this,
                    entry.lastModifiedTime?.toMillis() ?: 0
                )
            }
        }
    }
    return ZipStreamEntry(null, this, 0)
}
