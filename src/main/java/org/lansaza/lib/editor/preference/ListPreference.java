/*
 * A settings row choosing among the constants of the enum class given to setEnumClass. In single
 * mode, a list dialog stores the tapped constant's name. In multi mode, a checkbox dialog stores
 * the names of the checked constants as a JSON array when OK is pressed. Constants switched off
 * through setEntryEnabled are left out of the dialogs. The row shows the label of the stored
 * constant, or the labels of the stored set joined by commas.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.serialization.Labeled;


/**
 * Row picking one constant of an enum (stored by name), or several (stored as an array of names).
 */
@SuppressLint("ViewConstructor")
public final class ListPreference extends BasePreference<ListPreference> {

    private final TextView valueView;
    /**
     * A raw Class, so constants of any enum fit. It is null until setEnumClass is called; while it
     * is null the chooser is empty and the row shows the raw stored string.
     */
    private Class<? extends Enum> enumClass;
    /**
     * Only hides constants from the chooser. A disabled constant that is already stored still
     * appears in the row's text.
     */
    private final Set<Enum> disabled = new HashSet<>();
    private boolean multiSelect = false;

    public ListPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    public ListPreference setEnumClass(Class<? extends Enum> enumClass) {
        this.enumClass = enumClass;
        invalidate();
        return this;
    }

    /**
     * Does not call invalidate. The change shows up the next time the chooser opens.
     */
    public ListPreference setEntryEnabled(Enum entry, boolean enabled) {
        if (enabled) {
            disabled.remove(entry);
        } else {
            disabled.add(entry);
        }
        return this;
    }

    public ListPreference setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        invalidate();
        return this;
    }

    /**
     * Keeps the enum's declaration order, so dialog index i maps back to entries.get(i).
     */
    private List<Enum> getEntries() {
        List<Enum> entries = new ArrayList<>();
        if (enumClass != null) {
            for (Enum entry : enumClass.getEnumConstants()) {
                if (!disabled.contains(entry)) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    private String labelOf(Enum entry) {
        return entry instanceof Labeled ? ((Labeled) entry).label(getContext()) : entry.name();
    }

    @SuppressWarnings("unchecked")
    private void showChooser() {
        List<Enum> entries = getEntries();
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = labelOf(entries.get(i));
        }
        if (multiSelect) {
            // A null stored set counts as nothing checked.
            EnumSet current = getEnumSetValue((Class) enumClass);
            boolean[] checked = new boolean[labels.length];
            for (int i = 0; i < checked.length; i++) {
                checked[i] = current != null && current.contains(entries.get(i));
            }
            new AlertDialog.Builder(getContext())
                    .setTitle(getTitle())
                    .setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Names are written in entries order. With the first and third entries
                        // checked the array is [first, third]; pressing OK with nothing checked
                        // stores an empty array.
                        JsonArray names = new JsonArray();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                names.add(entries.get(i).name());
                            }
                        }
                        setValue(names);
                    })
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(getTitle())
                    .setItems(labels, (dialog, which) -> setValue(entries.get(which).name()))
                    .show();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected CharSequence getDisplayValue() {
        if (enumClass == null) {
            return getStringValue();
        }
        // Walks the stored set in its iteration order, which for an EnumSet is declaration order.
        // With A and C stored, the text reads "labelA, labelC".
        if (multiSelect) {
            EnumSet current = getEnumSetValue((Class) enumClass);
            StringBuilder sb = new StringBuilder();
            if (current != null) {
                for (Object entry : current) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(labelOf((Enum) entry));
                }
            }
            return sb.toString();
        }
        Enum value = getEnumValue((Class) enumClass);
        // A null value shows as empty text.
        return value != null ? labelOf(value) : "";
    }

    @Override
    public void invalidate() {
        if (valueView != null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onActionClick(int viewId) {
        showChooser();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.LIST);
    }
}
