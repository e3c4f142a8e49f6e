/*
 * Creates one KVStore and one KVStoreCache per module on first request and reuses them afterwards;
 * each cache wraps the same store instance that get returns for that module.
 */
package org.lansaza.kvdb

import android.content.Context

class KvdbManager(private val context: Context) : KVStoreRegistry {

    private val stores = mutableMapOf<String, KVStore>()
    private val caches = mutableMapOf<String, KVStoreCache>()

    override fun getStoreCache(module: String): KVStoreCache {
        return caches.getOrPut(module) { BlockingKvStore(get(module)) }
    }

    override fun get(module: String): KVStore {
        return stores.getOrPut(module) {
            CachedKvDao(KvdbContentStore(context, module))
        }
    }
}
