package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.LoaderPresetSettings
import org.lansaza.lib.loader.data.BaseItem

/**
 * Matches items whose base uri is in the stored recent list; with no list stored nothing matches.
 */
class RecentMatcher : LoaderFilter.Factory.Matcher {
    override suspend fun matchesAsync(context: Context, item: BaseItem): Boolean =
        LoaderPresetSettings.get(context)
            .read(LoaderPresetSettings.recentListKey)
            ?.contains(item.baseUri.toString()) ?: false
}
