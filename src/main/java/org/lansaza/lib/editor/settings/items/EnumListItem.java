/*
 * Row that lets the user pick a constant of an enum, or several when multi-select is set. Builder
 * calls record the enum class, the disabled constants, and the multi-select and read-only flags,
 * and onBindPrefView pushes them all to the ListPreference. Read-only turns off both clicks and
 * value display. The value also shows only when the enum's simple name names a GlobalType.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.editor.preference.ListPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.RequestCodes;

public class EnumListItem extends PrefItem<EnumListItem,ListPreference> {
    private static final int typeId = RequestCodes.next();

    /**
     * Ordinals of the constants to disable in the list. setEntryEnabled(e, false) adds e's ordinal
     * once, and setEntryEnabled(e, true) removes it, so repeated calls leave no duplicates.
     */
    private final ArrayList<Integer> selectedOrdinals = new ArrayList<>();
    private Class<? extends Enum> enumClass;
    private boolean readOnly = false;
    private boolean multiSelect = false;

    public EnumListItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        setClickable(true);
    }

    public EnumListItem setEntryEnabled(@NonNull Enum<? extends Enum> entry, boolean enable) {
        if (enable || selectedOrdinals.contains(entry.ordinal())) {
            if (enable && selectedOrdinals.contains(entry.ordinal())) {
                selectedOrdinals.remove(Integer.valueOf(entry.ordinal()));
            }
        } else {
            selectedOrdinals.add(entry.ordinal());
        }
        return this;
    }

    public EnumListItem setEnumClass(Class<? extends Enum> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    /**
     * Several constants can be picked; they are stored as an array of names.
     */
    public EnumListItem setMultiSelect() {
        this.multiSelect = true;
        return this;
    }

    public EnumListItem makeReadOnly() {
        this.readOnly = true;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }


    @NonNull
    @Override
    public ListPreference createPrefView() {
        return createPrefBuilder().addListPreference(getKey());
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ListPreference lpv = (ListPreference) holder.getPrefView();
        if (enumClass != null) {
            lpv.setMultiSelect(multiSelect);
            lpv.setEnumClass(enumClass);
            // Each stored ordinal indexes the enum's constants array, so the ordinals must come
            // from constants of the class given to setEnumClass.
            for (Integer ordinal : selectedOrdinals) {
                lpv.setEntryEnabled(enumClass.getEnumConstants()[ordinal], false);
            }
        }
        lpv.setReadOnly(readOnly);
    }

    @Override
    public boolean isClickable() {
        return super.isClickable() && !readOnly;
    }

    @Override
    public boolean isValueVisible() {
        // isGlobalType is reached only after the other two checks pass, and it needs enumClass to
        // be set by then.
        return super.isValueVisible() && !readOnly && isGlobalType();
    }

    @Override
    public boolean isSingleLine() {
        return true;
    }

    // True when the enum class name matches one of the global types
    private boolean isGlobalType() {
        String globalEnumName = enumClass.getSimpleName();
        // A simple name has no dots, so lastIndexOf returns -1 and the whole name is kept. For
        // AnchorMode the lookup becomes GlobalType.valueOf("ANCHORMODE").
        globalEnumName = globalEnumName.substring(globalEnumName.lastIndexOf('.')+1).toUpperCase();
        try {
            GlobalType.valueOf(globalEnumName);
            return true;
        } catch (IllegalArgumentException ignore) {
            return false;
        }
    }
}
