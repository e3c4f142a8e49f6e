package org.lansaza.lib.content

import org.lansaza.lib.content.request.ContentRequestQueue

/**
 * Test helper: the content queue is process-wide and keeps every request ever built. Its loading
 * pass re-queues each always-queued request whose source still loads (a test's files outlive it),
 * and a later drain pass stops at such a request, so a test that built requests forgets them.
 */
fun resetContentQueue() {
    val queue = ContentRequestQueue::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
    fun field(name: String) = ContentRequestQueue::class.java.getDeclaredField(name).apply { isAccessible = true }.get(queue)
    (field("cacheMap") as MutableMap<*, *>).clear()
    (field("queue") as MutableCollection<*>).clear()
}
