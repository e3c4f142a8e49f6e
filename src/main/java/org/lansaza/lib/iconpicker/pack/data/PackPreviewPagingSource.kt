/*
 * Pages through the collections of every pack, keeps those whose display name contains the query
 * ignoring case, and loads sample icons for each entry on the requested page. Each load rebuilds
 * the whole match list and slices it, so keys are page indexes rather than item offsets. Failures
 * are logged and returned as an error result.
 */
package org.lansaza.lib.iconpicker.pack.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import org.lansaza.feature.icons.IconCollectionInfo
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconPack
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

internal class PackPreviewPagingSource(
    private val collectionsMap: Map<IconPack, List<IconCollectionInfo>>,
    private val configuration: IconConfiguration,
    private val searchQuery: String? = null,
) : PagingSource<Int, IconPackEntry>() {

    companion object {
        private const val DEFAULT_PREVIEW_COUNT = 10
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, IconPackEntry> {
        // A null key means the first page; page 2 with loadSize 20 drops 40 matches and takes the
        // next 20.
        val pageNumber = params.key ?: 0
        val pageSize = params.loadSize
        return try {
            val allMatches = collectionsMap.flatMap { (pack, collections) ->
                collections
                    .filter { searchQuery?.let { q -> it.displayName.contains(q, true) } ?: true }
                    .map { pack to it }
            }
            val paged = allMatches.drop(pageNumber * pageSize).take(pageSize)
            val entries = paged.map { (pack, collection) ->
                val samples = pack.loadSamples(collection.id, collection.iconNames, configuration)
                IconPackEntry(info = collection, samples = samples)
            }
            val prevKey = if (pageNumber == 0) null else pageNumber - 1
            // An empty page marks the end of the list
            val nextKey = if (entries.isEmpty()) null else pageNumber + 1
            LoadResult.Page(
                data = entries,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } catch (ex: Exception) {
            AppLogger.warnWithException(getTypeName(), "Unable to load pack previews", ex)
            LoadResult.Error(ex)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, IconPackEntry>): Int? {
        val anchor = state.anchorPosition ?: return null
        val page = state.closestPageToPosition(anchor) ?: return null
        // Recovers the anchor page's own index from its neighbours: prevKey 3 gives 4, or with no
        // prevKey, nextKey 1 gives 0.
        return page.prevKey?.plus(1) ?: page.nextKey?.minus(1)
    }
}
