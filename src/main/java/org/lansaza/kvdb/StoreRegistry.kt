/*
 * Lazily builds and caches one store per module name. get wraps a ProviderModuleStore in
 * CachingKvStore, and getModuleState wraps that same cached instance in SyncKvStore.
 */
package org.lansaza.kvdb

import android.content.Context
import org.lansaza.lib.extensions.getTypeName

class StoreRegistry (private val context: Context) : KVStoreRegistry {

    private val databases = mutableMapOf<String, KVStore>()
    private val stores = mutableMapOf<String, KVModuleState>()

    override fun getModuleState(module: String): KVModuleState {
        // Going through get means the state object shares the registry's single cached store for
        // that module.
        return stores.getOrPut(module) {
            SyncKvStore(get(module))
        }
    }

    override fun get(module: String): KVStore {
        this.getTypeName()
        return databases.getOrPut(module) {
            CachingKvStore(ProviderModuleStore(context, module))
        }
    }

}
