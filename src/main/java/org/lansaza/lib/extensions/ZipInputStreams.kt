package org.lansaza.lib.extensions

import java.io.FileNotFoundException
import java.util.zip.ZipInputStream

fun ZipInputStream.scan(vararg files: String): ZipScanResult {
    // No names or an empty first name: stream stays unread, name null.
    if (files.isEmpty() || files.first().isEmpty()) {
        return ZipScanResult(null, this)
    }
    var zipEntry = nextEntry
    while (zipEntry != null) {
        val name = zipEntry.name
        if (name != null && files.contains(name)) {
            // Stream now sits at this entry's data.
            return ZipScanResult(name, this)
        }
        zipEntry = nextEntry
    }
    throw FileNotFoundException("None of these files have been found in ZIP stream: ${files.joinToString()}")
}

/** The entry found by [scan] (null when nothing was asked for) and the stream positioned on it. */
data class ZipScanResult(val name: String?, val stream: ZipInputStream)
