package org.lansaza.kvdb

import android.content.Context

import org.lansaza.lib.extensions.getTypeName

class KvdbManager(private val context: Context) : KVStoreRegistry {

    /**
     * Each module name gets one store and one cache. Both are created on first request and reused
     * afterwards.
     */
    private val stores = mutableMapOf<String, KVStore>()
    private val caches = mutableMapOf<String, KVStoreCache>()

    override fun getStoreCache(module: String): KVStoreCache {
        // The cache wraps the same store instance that get returns for this module.
        return caches.getOrPut(module) { BlockingKvStore(get(module)) }
    }

    override fun get(module: String): KVStore {
        // Logged on every call, including when getStoreCache creates a cache.
        this.getTypeName()
        return stores.getOrPut(module) {
            val contentStore = KvdbContentStore(context, module)
            CachedKvDao(contentStore)
        }
    }
}
