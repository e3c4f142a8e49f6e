/*
 * Adapts a suspending KVStore DAO to KVModuleState. Writes are launched on a background IO scope
 * and return at once, while each read blocks the caller with runBlocking, so a read right after
 * putValueWithTime may run before that write lands.
 */
package org.lansaza.kvdb

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SyncKvStore(private val dao: KVStore) : KVModuleState {

    /**
     * SupervisorJob keeps one failed write from cancelling the scope and later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun putValue(module: String, value: String) {
        super.putValue(module, value)
    }

    override fun putValueWithTime(key: String, value: String, time: Long) {
        // The caller gets no result or error back from this DAO call.
        scope.launch {
            dao.setValue(key, value, time)
        }
    }

    override fun getValueAtTime(key: String, time: Long): String? = runBlocking {
        dao.getValueNear(key, time)
    }

    override fun getAllValues(including: Boolean): Map<String, String> = runBlocking {
        // If names repeat, the last entry's value wins, since associate overwrites earlier keys.
        dao.listEntries(including).associate { it.name to it.value }
    }

    override fun getHistoricalValuesMap(key: String, index: Int): Map<String, String> = runBlocking {
        dao.getRecentEntries(key, index).associate { it.name to it.value }
    }

    override fun getValue(key: String): String? = runBlocking {
        dao.getLatestEntry(key)?.value
    }

    @Deprecated("Use getHistoricalValueByIndex or getHistoricalValueByTimestamp instead")
    override fun getHistoricalValues(key: String, index: Int): List<KvEntry> = runBlocking {
        dao.getRecentEntries(key, index)
    }

    override fun getHistoricalValueByIndex(key: String, index: Int): String? = runBlocking {
        // Negative indexes never reach the DAO.
        if (index < 0) return@runBlocking null

        val value = dao.getValueAtIndex(key, index)
        // A miss at index 0 returns null without counting entries.
        if (value != null || index <= 0) {
            return@runBlocking value
        }

        // Index past the stored history: fall back to the last available entry
        val count = dao.countEntries(key)
        if (count <= 0) {
            return@runBlocking null
        }

        // For example, index 5 with 3 stored entries reads index 2.
        val lastIndex = count - 1
        dao.getValueAtIndex(key, lastIndex)
    }
}
