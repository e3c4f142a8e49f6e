/*
 * Adapts a KVStore to the blocking KVStoreCache interface. Reads wrap each delegate call in
 * runBlocking, so the calling thread waits for the result. setValueAt instead hands the write to a
 * background IO scope and returns at once, so a read straight after it may not yet see the new
 * value. The SupervisorJob keeps one failed write from cancelling the scope for later writes.
 */
package org.lansaza.kvdb

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BlockingKvStore(
    private val delegate: KVStore
) : KVStoreCache {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Deprecated("Use getHistoricalValueByIndex or getHistoricalValueByTimestamp instead")
    override fun getHistory(key: String, count: Int): List<KvEntry> {
        return runBlocking {
            delegate.getRecentEntries(key, count)
        }
    }

    override fun setValue(key: String, value: String) {
        super.setValue(key, value)
    }

    override fun setValueAt(key: String, value: String, timestamp: Long) {
        // The caller gets neither a result nor an exception here, and two launched writes may
        // finish in either order.
        scope.launch {
            delegate.setValue(key, value, timestamp)
        }
    }

    override fun getValueAt(key: String, timestamp: Long): String? {
        return runBlocking {
            delegate.getValueAt(key, timestamp)
        }
    }

    override fun getEntries(onlyLatest: Boolean): Map<String, String> {
        return runBlocking {
            // associate keeps the last pair for a repeated name, so duplicate names collapse into
            // one map entry.
            delegate.getEntries(onlyLatest).associate { it.name to it.value }
        }
    }

    override fun getHistoryMap(key: String, size: Int): Map<String, String> {
        return runBlocking {
            delegate.getRecentEntries(key, size).associate { it.name to it.value }
        }
    }

    override fun getValue(key: String): String? {
        return runBlocking {
            delegate.getLatestEntry(key)?.value
        }
    }

    override fun getHistoricalValueByIndex(key: String, index: Int): String? {
        // Out-of-range positive indexes fall back to the oldest stored value
        return runBlocking {
            return@runBlocking if (index >= 0) {
                delegate.getValueByIndex(key, index) ?: run {
                    // Index 0 has nothing to fall back to. For example, with count 3 and index 5,
                    // the result is the value at index 2.
                    if (index > 0) {
                        val count = delegate.getCount(key)
                        if (count > 0) {
                            return@runBlocking delegate.getValueByIndex(key, count - 1)
                        }
                    }
                    null
                }
            } else {
                null
            }
        }
    }
}
