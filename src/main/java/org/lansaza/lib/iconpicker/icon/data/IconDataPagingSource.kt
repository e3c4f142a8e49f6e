/*
 * Serves pages of one collection's icons to the Paging library, using item offsets as keys. The
 * filtered name list is worked out lazily, once per source. Each load slices that list and asks
 * the icon pack only for the names the IconCache lacks, then stores what comes back. It builds the
 * page from the cache, so names the pack did not return are left out. Failures are logged and
 * returned as LoadResult.Error.
 */
package org.lansaza.lib.iconpicker.icon.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconData
import org.lansaza.feature.icons.IconPack
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

/**
 * Pages the icons of one collection that match the query. Keys are item offsets; only the icons
 * of the page not yet in the cache are fetched from the icon pack.
 */
class IconDataPagingSource(
    private val iconService: IconPack,
    private val collectionId: String,
    private val iconList: IconCollection,
    private val query: String,
    private val iconCache: IconCache,
    private val iconConfig: IconConfiguration,
) : PagingSource<Int, IconData>() {

    // A category id picks one category in listed order; -1 lists every icon. The query matches
    // icon names and aliases, ignoring case.
    private val names: List<String> by lazy {
        val categories = iconList.categories?.values?.toList()
        // A category id past the end gives an empty list; a negative id, or a collection without
        // categories, falls back to all icons.
        val base = if (iconConfig.categoryId >= 0 && categories != null) {
            categories.getOrNull(iconConfig.categoryId) ?: emptyList()
        } else {
            iconList.icons
        }
        if (query.isBlank()) {
            base
        } else {
            // Alias keys that match the query add the names they map to, so an alias hit keeps an
            // icon whose own name does not match.
            val aliased = iconList.aliases.orEmpty()
                .filterKeys { it.contains(query, ignoreCase = true) }
                .values.toSet()
            base.filter { it.contains(query, ignoreCase = true) || it in aliased }
        }
    }

    /**
     * Refresh restarts half a page before the anchor: anchor 50 with page size 20 gives 40, and
     * anchors below 10 give 0.
     */
    override fun getRefreshKey(state: PagingState<Int, IconData>): Int? =
        state.anchorPosition?.let { (it - state.config.pageSize / 2).coerceAtLeast(0) }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, IconData> {
        // A prepend key is where the already loaded page starts, so this page ends there: key 30
        // with load size 20 starts at 10, and with load size 40 at 0.
        val offset = if (params is LoadParams.Prepend) {
            (params.key - params.loadSize).coerceAtLeast(0)
        } else {
            params.key ?: 0
        }
        return try {
            // Prepend takes only the gap up to the key, so pages never overlap: key 30 and offset
            // 10 give 20 items.
            val pageSize = if (params is LoadParams.Prepend) params.key - offset else params.loadSize
            val pageNames = names.drop(offset).take(pageSize)
            val missing = pageNames.filter { iconCache.get(collectionId, it, iconConfig) == null }
            if (missing.isNotEmpty()) {
                iconService.loadIcons(collectionId, missing, iconConfig).forEach {
                    iconCache.put(collectionId, it.name, iconConfig, it)
                }
            }
            val data = pageNames.mapNotNull { iconCache.get(collectionId, it, iconConfig) }
            // prevKey is this page's start and nextKey its end; null at either edge tells Paging
            // there is nothing more that way.
            val end = offset + pageNames.size
            LoadResult.Page(
                data = data,
                prevKey = if (offset == 0) null else offset,
                nextKey = if (end >= names.size) null else end,
            )
        } catch (e: Exception) {
            AppLogger.warnWithException(getTypeName(), "Unable to load icons of $collectionId", e)
            LoadResult.Error(e)
        }
    }
}
