/*
 * Settings list item that binds a ListPreference to an enum class and records, by ordinal, which
 * enum values are marked not selected. At bind it sets the enum class, replays each recorded
 * ordinal with selected set to false, and applies the disabled flag. Sorting and dragging both
 * depend on that flag. Dragging also requires the enum's simple name, uppercased, to match a
 * GlobalType constant.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.editor.preference.ListPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class ListPreferenceItem extends PreferenceItem<ListPreferenceItem, ListPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    /**
     * Holds the ordinals of values marked not selected. setSelected keeps each ordinal at most
     * once.
     */
    private final ArrayList<Integer> selectedOrdinals = new ArrayList<>();
    private Class<? extends Enum> enumClass;
    private boolean disabled = false;

    public ListPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setSortable(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    // True when the enum class name matches one of the global types
    private boolean isGlobalType() {
        String globalName = enumClass.getSimpleName();
        // getSimpleName contains no dots, so lastIndexOf returns -1 and the whole name is kept. A
        // class named Foo becomes FOO for the lookup.
        globalName = globalName.substring(globalName.lastIndexOf('.') + 1).toUpperCase();
        try {
            // valueOf throws IllegalArgumentException when no constant has that name, and that
            // exception yields the false answer.
            GlobalType.valueOf(globalName);
        } catch (IllegalArgumentException ex) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isSortable() {
        return super.isSortable() && !disabled;
    }

    @Override
    public boolean isDraggable() {
        // Because of short-circuit evaluation, the name lookup runs only when the base flag is set
        // and the item is not disabled.
        return super.isDraggable() && !disabled && isGlobalType();
    }

    @Override
    public boolean isListType() {
        return true;
    }

    public ListPreferenceItem setSelected(Enum<? extends Enum> value, boolean selected) {
        // Passing false adds the ordinal once, and passing true removes it if present. For
        // example, marking a value with ordinal 2 as not selected and then selecting it again
        // leaves the list empty.
        if (!selected && !selectedOrdinals.contains(value.ordinal())) {
            selectedOrdinals.add(Integer.valueOf(value.ordinal()));
        } else if (selected && selectedOrdinals.contains(value.ordinal())) {
            selectedOrdinals.remove(Integer.valueOf(value.ordinal()));
        }
        return this;
    }

    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ListPreference listPref = (ListPreference) vh.getPreference();
        // Without an enum class the recorded ordinals are skipped, but the disabled flag is still
        // applied.
        if (enumClass != null) {
            listPref.setEnumClass(enumClass);
            for (int ordinal : selectedOrdinals) {
                // Each ordinal indexes into getEnumConstants, which lists the constants in
                // declaration order.
                listPref.setSelected(enumClass.getEnumConstants()[ordinal], false);
            }
        }
        listPref.setDisabled(disabled);
    }

    public ListPreferenceItem setDisabled() {
        disabled = true;
        return this;
    }

    @Override
    public ListPreference createPreference() {
        return createFactory().createList(getKey());
    }

    public ListPreferenceItem setEnumClass(Class<? extends Enum> enumClass) {
        this.enumClass = enumClass;
        return this;
    }
}
