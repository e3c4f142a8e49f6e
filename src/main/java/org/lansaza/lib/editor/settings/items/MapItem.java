/*
 * Row backed by a string-to-string map of options. setEntries replaces the item's map with the
 * given entries, and onBindPrefView hands that map to the ListPreference2 on each bind.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lansaza.lib.editor.preference.ListPreference2;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

public class MapItem extends PrefItem<MapItem,ListPreference2> {
    private static final int typeId = RequestCodes.next();

    private final HashMap<String, String> entries = new HashMap<>();

    public MapItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
    }

    public MapItem setEntries(Map<String,String> entries) {
        // Clearing first means entries from an earlier call are dropped, not merged, and the lock
        // on the map keeps the clear and the refill together. A null argument fails with
        // NullPointerException at keySet.
        synchronized (this.entries) {
            this.entries.clear();
            for (String key : entries.keySet()) {
                this.entries.put(key, entries.get(key));
            }
        }
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((ListPreference2) holder
            .getPrefView())
            .setOptions(entries);
    }

    @NonNull
    @Override
    public ListPreference2 createPrefView() {
        return createPrefBuilder().addListPreference2(getKey());
    }
}
