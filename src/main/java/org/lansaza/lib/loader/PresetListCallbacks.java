/*
 * Host contract for the preset lists: item clicks, loading state changes and the current search
 * query.
 */
package org.lansaza.lib.loader;

import org.lansaza.lib.loader.entry.PresetListItem;

public interface PresetListCallbacks {

    void onItemClick(PresetListItem item);

    void onLoadingChanged(boolean isLoading);

    String getQuery();

}
