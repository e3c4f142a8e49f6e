/*
 * Wraps another KVStore and forwards every call to it, adding two read caches. The latest entry
 * per "module:name" key is kept in a 1000-slot LRU, and LRU topics are kept in a map. Writes reach
 * the delegate first and update the cache afterwards. Reads try the cache first and fill it from
 * the delegate on a miss.
 */
package org.lansaza.kvdb

import android.util.LruCache

class CachedKvDao(private val delegate: KVStore) : KVStore {
    private val entryCache = object : LruCache<String, KvEntry>(1000) {}
    /**
     * This map never evicts; an entry is only replaced by a later put.
     */
    private val topicCache = object : HashMap<String, KvLruEntry>() {}

    override suspend fun setValue(name: String, value: String, timestamp: Long) {
        delegate.setValue(name, value, timestamp)
        val cacheKey = "$module:$name"
        val cachedEntry = entryCache.get(cacheKey)
        // Only a strictly newer timestamp replaces the cached entry: with 200 cached, a write at
        // 150 or 200 leaves it unchanged.
        if (cachedEntry == null || timestamp > cachedEntry.ts) {
            entryCache.put(cacheKey, KvEntry(module, name, value, timestamp))
        }
    }

    override suspend fun getValueAt(name: String, timestamp: Long): String? {
        return delegate.getValueAt(name, timestamp)
    }

    override suspend fun getEntries(latestOnly: Boolean): List<KvEntry> {
        return delegate.getEntries(latestOnly)
    }

    override suspend fun getCount(name: String): Int {
        return delegate.getCount(name)
    }

    override suspend fun getLatestEntry(name: String): KvEntry? {
        val cacheKey = "$module:$name"
        // A null result from the delegate is not cached, so each later call for that name queries
        // the delegate again.
        val cachedEntry = entryCache[cacheKey]
        if (cachedEntry != null) {
            return cachedEntry
        }
        val latestEntry = delegate.getLatestEntry(name)
        if (latestEntry != null) {
            entryCache.put(cacheKey, latestEntry)
        }
        return latestEntry
    }

    override suspend fun getLru(name: String): KvLruEntry? {
        if (topicCache.containsKey(name)) {
            return topicCache[name]
        } else {
            val topic = delegate.getLru(name)
            if (topic != null) {
                topicCache.put(name, topic)
                return topic
            }
        }
        return null
    }

    override suspend fun getRecentEntries(name: String, limit: Int): List<KvEntry> {
        return delegate.getRecentEntries(name, limit)
    }

    override suspend fun getValueByIndex(name: String, entriesBack: Int): String? {
        return delegate.getValueByIndex(name, entriesBack)
    }

    override suspend fun saveLru(topic: KvLruEntry) {
        val existingTopic = topicCache[topic.module]
        // An equal topic is already cached, so the delegate write is skipped.
        if (existingTopic != topic) {
            delegate.saveLru(topic)
            topicCache.put(topic.module, topic)
        }
    }

    /**
     * Taken from the delegate, and used as the prefix of every entry cache key.
     */
    override val module: String
        get() = delegate.module
}
