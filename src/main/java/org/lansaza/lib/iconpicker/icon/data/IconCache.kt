package org.lansaza.lib.iconpicker.icon.data

import androidx.collection.LruCache
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconData

/**
 * Icons already drawn, by collection, name and configuration, so paging back or searching again
 * does not fetch them twice.
 */
class IconCache(maxSize: Int = 500) {
    private data class Key(val collectionId: String, val name: String, val configuration: IconConfiguration)

    private val cache = LruCache<Key, IconData>(maxSize)

    fun get(collectionId: String, name: String, configuration: IconConfiguration): IconData? =
        cache[Key(collectionId, name, configuration)]

    fun put(collectionId: String, name: String, configuration: IconConfiguration, icon: IconData) {
        cache.put(Key(collectionId, name, configuration), icon)
    }
}
