package org.lansaza.lib.loader.model.filter

import android.content.Context
import android.net.Uri
import org.lansaza.lib.loader.LoaderPresetSettings
import org.lansaza.lib.loader.data.BaseItem

/**
 * Matches items whose base uri is that of a uri in the stored recent list (the loader stores the full
 * uri, query included); with no list stored nothing matches.
 */
class RecentMatcher : LoaderFilter.Factory.Matcher {
    override suspend fun matchesAsync(context: Context, item: BaseItem): Boolean =
        LoaderPresetSettings.get(context)
            .read(LoaderPresetSettings.recentListKey)
            ?.any { Uri.parse(it).buildUpon().clearQuery().build().toString() == item.baseUri.toString() } ?: false
}
