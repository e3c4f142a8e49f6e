/*
 * Cached directory entries, with fill time, last access time and a dirty flag.
 */
package org.lansaza.lib.extensions

data class CachedDirectoryListing(
    val entries: List<CachedDocumentEntry>,
    val populatedAt: Long,
    val lastAccessedAt: Long,
    val dirty : Boolean = false
)
