/*
 * Builds each preference row type for one fragment and key. When a list was given, it also appends
 * the row to that list in call order. Every method creates a new row bound to the shared fragment,
 * passes it through addItem and returns it typed, so callers can chain the row's setters. No
 * method checks for duplicate keys, so adding a key twice gives two rows.
 */
package org.lansaza.lib.editor.preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.lansaza.lib.editor.settings.BasePrefFragment;

/**
 * Preference classes mapper
 */
public class PreferenceFactory {

    /**
     * Every row built here reads and writes its values through this fragment.
     */
    private final BasePrefFragment fragment;
    /**
     * Null means rows are only created and returned, not collected.
     */
    private final List<BasePreference> items;

    public PreferenceFactory(@NonNull BasePrefFragment fragment, @Nullable List<BasePreference> items) {
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Appends in call order, so the list order follows the order of factory calls.
     */
    @NonNull
    private <T extends BasePreference> T addItem(@NonNull T item) {
        if (items != null) {
            items.add(item);
        }
        return item;
    }

    /**
     * Each method builds exactly one new row per call; nothing is cached or reused per key.
     */
    public TextInputPreference addTextInputPreference(@NonNull String key) {
        return addItem(new TextInputPreference(fragment, key));
    }

    /**
     * Uses the same add-and-return path as the add-prefixed methods despite its different name.
     */
    public AnimationPreference createAnimation(@NonNull String key) {
        return addItem(new AnimationPreference(fragment, key));
    }

    public BitmapPickerPref createBitmapPicker(@NonNull String key) {
        return addItem(new BitmapPickerPref(fragment, key));
    }

    public CheckPreference addCheckPreference(@NonNull String key) {
        return addItem(new CheckPreference(fragment, key));
    }

    public CheckboxPreference addCheckboxPreference(@NonNull String key) {
        return addItem(new CheckboxPreference(fragment, key));
    }

    public ColorPreference addColorPreference(@NonNull String key) {
        return addItem(new ColorPreference(fragment, key));
    }

    public DialogPreference addDialogPreference(@NonNull String key) {
        return addItem(new DialogPreference(fragment, key));
    }

    public ListPreference2 addListPreference2(@NonNull String key) {
        return addItem(new ListPreference2(fragment, key));
    }

    public TouchActionPreference addTouchActionPreference(@NonNull String key) {
        return addItem(new TouchActionPreference(fragment, key));
    }

    public TouchEventPreference addTouchEventPreference(@NonNull String key) {
        return addItem(new TouchEventPreference(fragment, key));
    }

    public FlowPreference addFlowPreference(@NonNull String key) {
        return addItem(new FlowPreference(fragment, key));
    }

    public FolderPreference addFolderPreference(@NonNull String key) {
        return addItem(new FolderPreference(fragment, key));
    }

    public IconPreference addIconPreference(@NonNull String key) {
        return addItem(new IconPreference(fragment, key));
    }

    public IconPackPreference addIconPackPreference(@NonNull String key) {
        return addItem(new IconPackPreference(fragment, key));
    }

    public FontPreference addFontPreference(@NonNull String key) {
        return addItem(new FontPreference(fragment, key));
    }

    public GlobalPreference addGlobalPreference(@NonNull String key) {
        return addItem(new GlobalPreference(fragment, key));
    }

    public ListPreference addListPreference(@NonNull String key) {
        return addItem(new ListPreference(fragment, key));
    }

    /**
     * The returned row has already hidden its title column in its constructor, so setTitle text
     * shows in its own module title view.
     */
    public ModulePreference addModulePreference(@NonNull String key) {
        return addItem(new ModulePreference(fragment, key));
    }

    /**
     * The returned row already has its step buttons wired, and setMinValue, setMaxValue and
     * setFastStep can be chained at once.
     */
    public NumberPreference addNumberPreference(@NonNull String key) {
        return addItem(new NumberPreference(fragment, key));
    }

    public PercentPreference addPercentPreference(@NonNull String key) {
        return addItem(new PercentPreference(fragment, key));
    }

    public SwitchPreference addSwitchPreference(@NonNull String key) {
        return addItem(new SwitchPreference(fragment, key));
    }

    public TextPreference addTextPreference(@NonNull String key) {
        return addItem(new TextPreference(fragment, key));
    }

    /**
     * Like the others, the row is appended before the caller configures it, so later setter calls
     * change the row already in the list.
     */
    public TimeZonePreference addTimeZonePreference(@NonNull String key) {
        return addItem(new TimeZonePreference(fragment, key));
    }

}
