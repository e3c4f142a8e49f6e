/*
 * Pairs an archive entry's name and modification time with its content stream.
 */
package org.lansaza.lib.extensions

import java.io.InputStream

data class ZipStreamEntry(
    val name: String?,
    val stream: InputStream,
    val lastModified: Long
)
