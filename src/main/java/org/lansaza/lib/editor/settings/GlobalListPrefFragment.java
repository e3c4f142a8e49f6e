/*
 * Shows the globals of the edited render module as a list of preferences and serves as the value
 * source those preferences read from and write to. Each valid global becomes a preference chosen
 * by its type, reads go through the module's raw values, and writes, toggles, adds, moves and
 * deletes are passed back to the module. When the module is a locked KomponentModule, the add
 * action, delete, edit and move are turned off and globals with toggle 1 set are hidden. Most
 * methods cast getRenderModule() to GlobalsLayerModule, so the fragment expects its module to be
 * one.
 */
package org.lansaza.lib.editor.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.atermenji.android.iconicdroid.icon.AndroidIcons;
import com.atermenji.android.iconicdroid.icon.EntypoIcon;
import com.atermenji.android.iconicdroid.icon.IconicIcon;
import com.atermenji.android.iconicdroid.icon.MaterialIcons;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.GlobalVarDialog;
import org.lansaza.lib.editor.events.PresetLoadedEvent;
import org.lansaza.lib.editor.preference.BitmapPickerPreference;
import org.lansaza.lib.editor.preference.ColorPreference;
import org.lansaza.lib.editor.preference.EntriesListPreference;
import org.lansaza.lib.editor.preference.FontListPreference;
import org.lansaza.lib.editor.preference.ListPreference;
import org.lansaza.lib.editor.preference.Preference;
import org.lansaza.lib.editor.preference.PreferenceFactory;
import org.lansaza.lib.editor.preference.ProgressPreference;
import org.lansaza.lib.editor.preference.SwitchPreference;
import org.lansaza.lib.editor.preference.TextPreference;
import org.lansaza.lib.options.AnchorMode;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.render.KomponentModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * Fragment for handling Global list
 */
public class GlobalListPrefFragment extends BasePrefListFragment {

    private static final String logTag = KLog.makeLogTag(GlobalListPrefFragment.class);

    /**
     * Returns null and logs an error when no module is attached; the typed getters below treat
     * null as an invalid value and fall back to their defaults.
     */
    private Object getRawGlobal(@NonNull String key) {
        GlobalsLayerModule mod = (GlobalsLayerModule) getRenderModule();
        if (mod != null) {
            return mod.getGlobalRawValue(key);
        } else {
            KLog.e(logTag, "Requested invalid global: " + key);
        }
        return null;
    }

    /**
     * Builds the widget for a global's type, keyed by the global's key, so user edits come back
     * through setValue with that same key; a type not handled by the switch leaves the result
     * null.
     */
    @Nullable
    private Preference createPreference(@NonNull GlobalVar globalVar) {
        Preference pref = null;
        GlobalType type = globalVar.getType();
        String key = globalVar.getKey();
        int minValue = globalVar.getMinValue();
        int maxValue = globalVar.getMaxValue();
        switch (type) {
            case NUMBER:
                // NUMBER globals use the global's own min and max as the slider bounds.
                pref = new ProgressPreference(this, key, R.string.empty, IconicIcon.RESIZE_HORIZONTAL, minValue, maxValue);
                break;
            case SWITCH:
                pref = new SwitchPreference(this, key, R.string.empty, EntypoIcon.SWITCH);
                break;
            case LIST:
                pref = new EntriesListPreference(this, key, R.string.empty, EntypoIcon.LIST, globalVar.getEntriesList());
                break;
            case COLOR:
                pref = new ColorPreference(this, key, R.string.empty, AndroidIcons.BRUSH);
                break;
            case FONT:
                pref = new FontListPreference(this, key, R.string.empty, AndroidIcons.FONT_FACES);
                break;
            case TEXT:
                pref = new TextPreference(this, key, R.string.empty, AndroidIcons.CALCULATOR)
                        .setRawMode(true);
                break;
            case BITMAP:
                pref = new BitmapPickerPreference(this, key, R.string.empty, EntypoIcon.PICTURE);
                break;
            case ANCHORMODE:
                pref = new ListPreference(this, key, R.string.empty, AndroidIcons.MAGNET, AnchorMode.class);
                break;
            default:
                break;
        }
        // Each built preference is put in the "global" context, titled with the global's title,
        // and has formula input disabled.
        if (pref != null) {
            pref.setPrefContext("global");
            pref.setTitle(globalVar.getTitle());
            pref.disableFormulas();
        }
        return pref;
    }

    /**
     * True only for a KomponentModule that reports itself locked; any other module type counts as
     * unlocked.
     */
    private boolean isModuleLocked() {
        return getRenderModule() instanceof KomponentModule &&
                ((KomponentModule) getRenderModule()).isLocked();
    }

    public void addGlobal(GlobalVar globalVar) {
        if (getRenderModule() != null) {
            ((GlobalsLayerModule) getRenderModule()).addGlobal(globalVar);
        }
        // The list is rebuilt even when no module is attached.
        invalidatePrefList();
    }

    @Override
    @StringRes
    protected int getEmptyTextResId() {
        return R.string.list_empty_hint_globals;
    }

    @Override
    public <T extends Enum<T>> T getEnum(Class<T> enumClass, @NonNull String name) {
        // A raw value that is already of the enum class is returned as is; otherwise its string
        // form is trimmed and upper-cased before lookup, so a raw " left " is looked up as LEFT.
        Object value = getRawGlobal(name);
        if (value != null) {
            try {
                // Avoid to query name if already T
                if (value.getClass().equals(enumClass)) {
                    return enumClass.cast(value);
                } else {
                    return Enum.valueOf(enumClass, String.valueOf(value.toString().trim().toUpperCase()));
                }
            } catch (IllegalArgumentException ignore) {}
        }
        // Null values and names with no matching constant both land here: a warning is logged and
        // the first declared constant of the enum is returned as the default.
        KLog.w(logTag, "Invalid " + enumClass.getSimpleName() + " global " + name + ": " + value);
        return enumClass.getEnumConstants()[0];
    }

    @Override
    public float getFloat(@NonNull String name) {
        Object value = getRawGlobal(name);
        if (value != null) {
            try {
                // Parses the string form of the raw value, so both a stored number and a numeric
                // string such as "12.5" give 12.5; anything else logs a warning and gives 0.
                return Float.parseFloat(value.toString());
            } catch (NumberFormatException ignore) {}
        }
        KLog.w(logTag, "Invalid float set for global " + name + ": " + value);
        return 0f;
    }

    @Override
    public GlobalVar[] getGlobals(@NonNull GlobalType type) {
        // Without a module or a parent module there is nothing to look up, so an empty array is
        // returned.
        if (getRenderModule() == null || getRenderModule().getParent() == null) {
            return new GlobalVar[0];
        }
        List<GlobalVar> result = new ArrayList<>();
        // Globals are taken from the parent's globals context rather than from this module,
        // keeping the context's sorted order and only valid globals of the requested type.
        GlobalsContext globalsContext = getRenderModule().getParent().getKContext().getGlobalsContext();
        if (globalsContext != null) {
            for (GlobalVar g : globalsContext.getSortedGlobals()) {
                if (g.isValid() && g.getType().equals(type)) {
                    result.add(g);
                }
            }
        }
        return result.toArray(new GlobalVar[result.size()]);
    }

    @Override
    @Nullable
    public String getString(@NonNull String name) {
        Object value = getRawGlobal(name);
        // Only raw values that are Strings are returned; numbers or other objects give null rather
        // than being converted.
        if (value != null && value instanceof String) {
            return (String)value;
        }
        return null;
    }

    @Override
    public boolean isToggleEnabled(@NonNull String key, int index) {
        GlobalsLayerModule mod = (GlobalsLayerModule) getRenderModule();
        if (mod != null) {
            return mod.getGlobalToggle(key, index);
        }
        // With no module attached every toggle reads as off.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Globals support is enabled only when the module has a parent; the same check is repeated
        // in onPresetLoaded.
        if (getRenderModule() != null) {
            setGlobalsSupport(getRenderModule().getParent() != null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add action is offered only while the module is unlocked.
        if (!isModuleLocked()) {
            MenuBuilder mb = new MenuBuilder(getEditorActivity(), menu);
            mb.add(R.id.action_add, R.string.action_add, MaterialIcons.ADD);
        }
    }

    @Override
    protected void onCreatePrefs(LinkedList<Preference> list, PreferenceFactory factory) {
        // Same test as isModuleLocked, evaluated once before the loop.
        boolean isModuleLocked = getRenderModule() instanceof KomponentModule &&
                ((KomponentModule) getRenderModule()).isLocked();
        GlobalsLayerModule mod = (GlobalsLayerModule) getRenderModule();
        // The module is used without a null check, so one must be attached when the list is built.
        for (GlobalVar globalVar : mod.getSortedGlobals()) {
            // Locked komponents hide globals with toggle 1 enabled
            if (!globalVar.isValid() || (isModuleLocked && globalVar.isToggleEnabled(1))) {
                continue;
            }
            list.add(createPreference(globalVar));
        }
    }

    @Override
    public void onDataChange(RenderModule module, String dataKey) {
        // Only changes to the "globals_list" key refresh the preview, and with FLAG_UPDATE_NONE.
        if (dataKey.equals("globals_list") && getEditorActivity() != null) {
            getEditorActivity().invalidatePreview(KUpdateFlags.FLAG_UPDATE_NONE);
        }
    }

    @Override
    protected void onEdit(@NonNull String key) {
        // Opens the dialog in edit mode for an existing global; a key with no global does nothing.
        GlobalVar globalVar = ((GlobalsLayerModule) getRenderModule()).getGlobalVar(key);
        if (globalVar != null) {
            new GlobalVarDialog(getEditorActivity(), this)
                    .setEditMode(globalVar)
                    .show();
        }
    }

    @Override
    protected void onMove(@NonNull String[] keys, int index) {
        // Each key is moved to the same index in turn; supportsMove lets this run only for a
        // single key on an unlocked module.
        for (String key : keys) {
            ((GlobalsLayerModule) getRenderModule()).moveGlobal(key, index);
        }
        invalidatePrefList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // The dialog without edit mode is used to create a new global.
            new GlobalVarDialog(getEditorActivity(), this).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPrefDeleted(@NonNull String[] keys) {
        // Removes each selected global from the module by key.
        for (String key : keys) {
            ((GlobalsLayerModule) getRenderModule()).deleteGlobal(key);
        }
    }

    @Override
    public void onPresetLoaded(PresetLoadedEvent event) {
        super.onPresetLoaded(event);
        if (getRenderModule() != null) {
            setGlobalsSupport(getRenderModule().getParent() != null);
        }
    }

    @Override
    public void setGlobal(@NonNull String name, @Nullable String value) {
        ((GlobalsLayerModule) getRenderModule()).setGlobalGlobal(name, value);
    }

    /**
     * Values entered in the preferences from createPreference arrive here by global key and are
     * stored on the module.
     */
    @Override
    public void setValue(@NonNull String key, @Nullable Object value) {
        ((GlobalsLayerModule) getRenderModule()).setGlobalValue(key, value);
    }

    @Override
    protected boolean supportsCopy() {
        // Copy is never offered for globals.
        return false;
    }

    @Override
    protected boolean supportsDelete() {
        return !isModuleLocked();
    }

    @Override
    protected boolean supportsEdit(@NonNull String[] keys) {
        // Editing is allowed only for a single selection, on an unlocked module, for an existing
        // global whose type supports editing.
        if (keys.length == 1) {
            String key = keys[0];
            GlobalVar globalVar = ((GlobalsLayerModule) getRenderModule()).getGlobalVar(key);
            return !isModuleLocked() && globalVar != null && globalVar.getType().editSupported();
        }
        return false;
    }

    @Override
    protected boolean supportsMove(@NonNull String[] keys) {
        return !isModuleLocked() && keys.length == 1;
    }

    /**
     * Reads the current toggle state through isToggleEnabled and writes its opposite, so each call
     * flips it once.
     */
    @Override
    protected void switchToggle(@NonNull String key, int index) {
        ((GlobalsLayerModule) getRenderModule()).setGlobalToggle(key, index, !isToggleEnabled(key, index));
    }

}
