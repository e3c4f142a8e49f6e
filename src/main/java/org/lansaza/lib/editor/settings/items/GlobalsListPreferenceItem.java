/*
 * Settings list item for a GlobalsListPreference that collects a set of GlobalType values and an
 * include-all flag through chaining setters. At each bind both are passed to the holder's
 * preference, the include-all flag first and then the type set.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.EnumSet;
import java.util.List;

import org.lansaza.lib.editor.preference.GlobalsListPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class GlobalsListPreferenceItem extends PreferenceItem<GlobalsListPreferenceItem, GlobalsListPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    /**
     * Starts empty. An EnumSet ignores duplicates, so adding the same type twice keeps one entry.
     */
    private final EnumSet<GlobalType> globalTypes = EnumSet.noneOf(GlobalType.class);
    /**
     * Can only be switched on: setIncludeAll sets it to true, and nothing in this class resets it.
     */
    private boolean includeAll = false;

    public GlobalsListPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
    }

    public GlobalsListPreferenceItem addGlobalType(GlobalType globalType) {
        this.globalTypes.add(globalType);
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ((GlobalsListPreference) vh.getPreference())
                .setIncludeAll(includeAll)
                .setGlobalTypes(globalTypes);
    }

    @Override
    public GlobalsListPreference createPreference() {
        return createFactory().createGlobalsList(getKey());
    }

    public GlobalsListPreferenceItem setIncludeAll() {
        this.includeAll = true;
        return this;
    }
}
