/*
 * Wraps another KVStore and answers latest-entry and LRU lookups from memory where it can, passing
 * other reads straight to the delegate. Writes go to the delegate first. The in-memory
 * latest-entry cache is then updated only if the new timestamp is newer than the cached one.
 * Latest entries live in a 1000-entry LruCache keyed by module and key; LRU records live in an
 * unbounded HashMap.
 */
package org.lansaza.kvdb

import android.util.LruCache

/**
 * A wrapper around [KVStore] that caches recently accessed entries
 * in memory.
 */
class CachingKvStore(
    private val delegate: KVStore
) : KVStore {

    // Cache for recently added or fetched entries, keyed by "module:name"
    private val entryCache = EntryCache()

    // Cache for LRU entries
    private val itemMap = ItemMap()

    /**
     * LruCache counts each entry as size 1 by default, so it holds at most 1000 entries and evicts
     * the least recently used beyond that.
     */
    class EntryCache: LruCache<String, KvEntry>(1000)

    class ItemMap: HashMap<String,KvLruEntry>()

    override val module: String
        get() = delegate.module

    override suspend fun setValue(key: String, value: String, timestamp: Long) {
        delegate.setValue(key, value, timestamp)
        // Check if there is a more recent value
        val cacheKey = "$module:$key"
        val cachedValue = entryCache[cacheKey]
        // The comparison is strict. With a cached ts of 100, a write at 90 or 100 still reaches
        // the delegate but leaves the cached entry in place, and getLatestEntry keeps returning
        // it.
        if (cachedValue == null || timestamp > cachedValue.ts ) {
            entryCache.put(cacheKey, KvEntry(module, key, value, timestamp))
        }
    }

    override suspend fun getValueAt(key: String, time: Long): String? {
        return delegate.getValueAt(key, time)
    }

    override suspend fun getEntries(allModules: Boolean): List<KvEntry> {
        return delegate.getEntries(allModules)
    }

    override suspend fun getCount(key: String): Int {
        return delegate.getCount(key)
    }

    override suspend fun getLatestEntry(key: String): KvEntry? {
        val cacheKey = "$module:$key"
        val cachedValue = entryCache[cacheKey]
        // A hit returns without asking the delegate.
        if (cachedValue != null ) {
            return cachedValue
        }
        val entry = delegate.getLatestEntry(key)
        // Null results are not cached, so a missing key queries the delegate on every call.
        if( entry != null ) {
            entryCache.put(cacheKey,entry)
        }
        return entry
    }

    override suspend fun getLru(key: String): KvLruEntry? {
        // Only non-null results are stored, so a miss always reaches the delegate.
        if( itemMap.containsKey(key)) {
            return itemMap[key]
        }
        val entry = delegate.getLru(key)
        if( entry != null ) {
            itemMap[key] = entry
        }
        return entry
    }

    override suspend fun getRecentEntries(key: String, max: Int): List<KvEntry> {
        return delegate.getRecentEntries(key,max)
    }

    override suspend fun saveLru(entry: KvLruEntry) {
        // Compared with != (equals). When the map already holds an equal entry under entry.module,
        // the delegate write is skipped.
        if( itemMap[entry.module] != entry ) {
            delegate.saveLru(entry)
            itemMap[entry.module] = entry
        }
    }

    override suspend fun getValueByIndex(key: String, idx: Int): String? {
        return delegate.getValueByIndex(key, idx)
    }
}
