/*
 * Settings list item that binds an EntriesListPreference with a string-to-string map. setEntries
 * replaces the contents of the item's own map. onBindPreference hands that same map to the
 * holder's preference each time it binds.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lansaza.lib.editor.preference.EntriesListPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class EntriesListPreferenceItem extends PreferenceItem<EntriesListPreferenceItem, EntriesListPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    /**
     * Final and owned by the item, so only its contents change. It is also the lock that
     * setEntries holds while rewriting it.
     */
    private final HashMap<String, String> entries = new HashMap<>();

    public EntriesListPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
    }

    public EntriesListPreferenceItem setEntries(Map<String, String> entries) {
        synchronized (this.entries) {
            // Clearing first makes each call a full replacement: calling with {a=1} after {b=2}
            // leaves only a=1.
            this.entries.clear();
            for (String entry : entries.keySet()) {
                this.entries.put(entry, entries.get(entry));
            }
            return this;
        }
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ((EntriesListPreference) vh.getPreference()).setEntries(entries);
    }

    @Override
    public EntriesListPreference createPreference() {
        return createFactory().createEntriesList(getKey());
    }
}
