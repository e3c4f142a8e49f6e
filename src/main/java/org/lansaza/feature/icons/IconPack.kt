package org.lansaza.feature.icons

/**
 * A source of icon collections: local icomoon fonts or the iconify API.
 */
interface IconPack {
    /**
     * Every collection of this source, keyed by collection id.
     */
    suspend fun loadCollections(): Map<String, IconCollection2>

    /**
     * The collection whose name matches, or null when none does.
     */
    suspend fun getCollectionByName(name: String): IconCollection2? =
        loadCollections().values.find { it.name == name }

    /**
     * The summary of one collection, or null when it is unknown.
     */
    suspend fun getCollectionInfo(collectionId: String): IconCollection2?

    /**
     * The icon names (with aliases and categories) of one collection.
     */
    suspend fun getCollectionIcons(collectionId: String): IconCollection

    /**
     * The drawable data of the given icons of one collection.
     */
    suspend fun loadIcons(
        collectionId: String,
        icons: List<String>,
        configuration: IconConfiguration,
    ): List<IconData>
}
