package org.lansaza.lib.extensions

import java.io.InputStream

/**
 * InputStream does not override equals, so equality and hashCode compare the stream by reference.
 */
data class ScanResult(
    val fileName: String?,
    val fileStream: InputStream,
    val lastModified: Long
)
