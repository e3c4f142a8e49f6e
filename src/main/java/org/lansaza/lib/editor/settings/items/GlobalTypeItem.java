/*
 * Row for choosing among GlobalType values. The allowed set is built with addGlobalType or widened
 * to every type with enableAll, and onBindPrefView gives the GlobalPreference either the full set
 * or the collected one.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.EnumSet;
import java.util.List;

import org.lansaza.lib.editor.preference.GlobalPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.RequestCodes;

public class GlobalTypeItem extends PrefItem<GlobalTypeItem,GlobalPreference> {
    private static final int typeId = RequestCodes.next();

    /**
     * Starts empty, and an EnumSet keeps each type once, so adding the same type twice has no
     * effect.
     */
    private final EnumSet<GlobalType> globalTypes = EnumSet.noneOf(GlobalType.class);
    private boolean includeAll = false;

    public GlobalTypeItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
    }

    public GlobalTypeItem addGlobalType(GlobalType globalType) {
        globalTypes.add(globalType);
        return this;
    }

    public GlobalTypeItem enableAll() {
        this.includeAll = true;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public GlobalPreference createPrefView() {
        return createPrefBuilder().addGlobalPreference(getKey());
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((GlobalPreference) holder
            .getPrefView())
            .setGlobalTypes(includeAll ? EnumSet.allOf(GlobalType.class) : globalTypes);
    }
}
