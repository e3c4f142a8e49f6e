package org.lansaza.kvdb

/**
 * One module's key-value store: timestamped values per name, and the module's LRU day.
 */
interface KVStore {
    val module: String

    /** Without a timestamp the current time in milliseconds is stored. */
    suspend fun setValue(name: String, value: String, timestamp: Long = System.currentTimeMillis())

    suspend fun getValueAt(name: String, timestamp: Long): String?

    suspend fun getValueByIndex(name: String, entriesBack: Int): String?

    suspend fun getEntries(latestOnly: Boolean): List<KvEntry>

    suspend fun getRecentEntries(name: String, limit: Int): List<KvEntry>

    suspend fun getCount(name: String): Int

    suspend fun getLatestEntry(name: String): KvEntry?

    suspend fun getLru(name: String): KvLruEntry?

    suspend fun saveLru(entry: KvLruEntry)
}
