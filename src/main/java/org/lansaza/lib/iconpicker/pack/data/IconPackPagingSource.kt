/*
 * Pages through the icon collections of all packs, keeping only those whose title contains the
 * query when one is given, and loads sample icons for each collection on the requested page. Keys
 * are page indexes. Each load flattens the whole map into (pack, collection) pairs, skips key ×
 * loadSize pairs and takes loadSize of them. Any exception is logged and returned as an error
 * result, not thrown.
 */
package org.lansaza.lib.iconpicker.pack.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconPack
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

internal class IconPackPagingSource(
    private val collectionsMap: Map<IconPack, List<IconCollection2>>,
    private val configuration: IconConfiguration,
    private val query: String? = null,
) : PagingSource<Int, IconPackEntry>() {

    override fun getRefreshKey(state: PagingState<Int, IconPackEntry>): Int? {

        // Takes the page nearest the anchor and recovers its own key from a neighbour: nextKey 3
        // gives 2, or, on a last page, prevKey 1 gives 2.
        return state.anchorPosition?.let {
            state.closestPageToPosition(it)
                ?.let { page ->
                    page.nextKey?.minus(1)
                        ?: page.prevKey?.plus(1)
                }
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, IconPackEntry> {
        val position = params.key ?: 0
        return try {
            val pageSize = params.loadSize
            // The filtered list is rebuilt on every load; icons are only loaded for the entries on
            // the current page.
            val dataList: List<IconPackEntry> = collectionsMap
                .entries
                .flatMap { collection ->
                    collection.value
                        .filter {
                            query == null || it.title
                                .contains(query, ignoreCase = true)
                        }
                        .map { collection.key to it }
                }
                .drop(position * pageSize)
                .take(pageSize)
                .map { (service, collection) ->
                    val icons = service.loadIcons(
                        collection.id,
                        collection.sampleIconNames,
                        configuration
                    )
                    IconPackEntry(collection, icons)
                }


            // nextKey is null only after an empty page. With 25 matches and loadSize 10, keys 0, 1
            // and 2 return 10, 10 and 5 entries, and key 3 returns none, which ends paging.
            LoadResult.Page(
                data = dataList,
                prevKey = if (position == 0) null else position - 1,
                nextKey = if (dataList.isEmpty()) null else position + 1
            )
        } catch (e: Exception) {
            // The load runs in a coroutine, so a cancellation exception is also caught here.
            Logger.error(logTag(), "Unable to load pack previews", e)
            LoadResult.Error(e)
        }
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
