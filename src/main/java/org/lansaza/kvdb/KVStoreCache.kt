package org.lansaza.kvdb

/**
 * Blocking view of one module's key-value store, as the formula functions read it.
 */
interface KVStoreCache {

    @Deprecated("Use getHistoricalValueByIndex or getHistoricalValueByTimestamp instead")
    fun getHistory(key: String, count: Int): List<KvEntry>

    /** Stores the value stamped with the current time. */
    fun setValue(key: String, value: String) {
        setValueAt(key, value, System.currentTimeMillis())
    }

    fun setValueAt(key: String, value: String, timestamp: Long)

    fun getValueAt(key: String, timestamp: Long): String?

    fun getEntries(onlyLatest: Boolean): Map<String, String>

    fun getHistoryMap(key: String, size: Int): Map<String, String>

    fun getValue(key: String): String?

    fun getHistoricalValueByIndex(key: String, index: Int): String?
}
