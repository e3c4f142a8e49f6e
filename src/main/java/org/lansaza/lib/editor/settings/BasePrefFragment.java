/*
 * Gives module settings fragments typed access to the module's settings object. Each getter and
 * setter forwards to getSettings() with a preference key, and a toggle is flipped by reading its
 * flag and then writing the opposite value. The class also lists global variables of one type with
 * folder-qualified titles. It keeps the fragment registered as a data-change listener on the
 * settings, and redoes that registration after each preset state change according to whether the
 * fragment is resumed.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.editor.EditorFragmentLauncher;
import org.lansaza.lib.editor.EditorPresetState;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;

/**
 * Base class for preference fragments that edit the settings of a module
 */
public abstract class BasePrefFragment extends ModuleEditorFragment implements
        RenderModule.DataChangeListener
{
    public float getFloatPref(String prefKey)
    {
        return getSettings().getFloat(prefKey);
    }

    /**
     * Asks the editor activity to build a launcher for the given fragment class, handing it this
     * fragment's settings object.
     */
    public EditorFragmentLauncher findItem(Class<? extends ModuleEditorFragment> clazz) {
        return getEditorActivity().buildEditorFragment(clazz, getSettings());
    }

    public String resolveGlobalName(String name) {
        return getSettings().getGlobalName(name);
    }

    /**
     * Returns an empty array when there is no globals context. Otherwise it keeps only valid
     * globals whose type equals the requested one, in the context's iteration order.
     */
    public GlobalVar[] getGlobalsOfType(GlobalType type) {
        List<GlobalVar> globals = new ArrayList<>();
        GlobalsContext context = getKContext().getGlobals();
        if (context != null) {
            for (GlobalVar var : context.getGlobalVars()) {
                if (var.isValid() && var.getType().equals(type)) {
                    if (var.getKey().contains("/")) {
                        // Nested global, prefix its title with the titles of its parent folders
                        StringBuilder titleBuilder = new StringBuilder(var.getTitle());
                        // Example: key "a/b/c" splits into [a, b, c]. The loop looks up "b" and
                        // then "a" by segment name and inserts each found title at the front,
                        // giving "A/B/" followed by the original title. Folders that are not found
                        // are skipped, and StringUtils.split drops empty segments left by repeated
                        // slashes.
                        String[] paths = StringUtils.split(var.getKey(), '/');
                        for (int i=paths.length-2; i>=0; i--) {
                            GlobalVar folderVar = context.getGlobalVar(paths[i]);
                            if (folderVar != null) {
                                titleBuilder.insert(0, folderVar.getTitle() + "/");
                            }
                        }
                        // Nested globals are returned as rebuilt copies carrying the longer title,
                        // not as the context's own objects.
                        GlobalVar.Builder varBuilder = new GlobalVar.Builder(var);
                        varBuilder.setTitle(titleBuilder.toString());
                        GlobalVar newVar = varBuilder.build();
                        globals.add(newVar);
                    } else {
                        globals.add(var);
                    }
                }
            }
        }

        return globals.toArray(new GlobalVar[0]);
    }

    public String getStringPref(String prefKey)
    {
        return getSettings().getString(prefKey);
    }

    protected final String getPrefKey()
    {
        // Gives an empty string when there are no arguments. If the arguments exist but lack the
        // key, Bundle.getString yields null.
        return getArguments() != null ? getArguments().getString("org.lansaza.args.editor.PREF_KEY") : "";
    }

    public void onPrefsLoaded()
    {
        // NO-OP
    }

    /**
     * Shows the current values again after one was set from outside, e.g. by a picker activity.
     */
    public void refreshPreferences() {
    }

    public boolean isToggleEnabledPref(String key, int flag) {
        return getSettings().isToggleEnabled(key, flag);
    }

    public void setGlobalValue(String key, String value) {
        getSettings().setGlobal(key, value);
    }

    public boolean setPrefValue(String prefKey, Object value) {
        return getSettings().setValue(prefKey, value);
    }

    protected void flipToggle(String key, int flag) {
        // Reads the current flag state and writes its negation, so two calls restore the original
        // state.
        getSettings().setToggle(key, flag, !isToggleEnabledPref(key, flag));
    }

    @Override
    protected void setListening(boolean start) {
        super.setListening(start);
        // Without settings there is nothing to subscribe to, so only the base class's listening
        // changes.
        if (getSettings() != null) {
            if (start) {
                getSettings().addOnDataChangeListener(this);
            } else {
                getSettings().removeOnDataChangeListener(this);
            }
        }

    }

    @Override
    @CallSuper
    protected void onPresetStateChanged(@NonNull EditorPresetState preset) {
        super.onPresetStateChanged(preset);
        // After the preset state changes, the listener is added again if the fragment is resumed
        // and removed otherwise.
        setListening(isResumed());
    }

    public int getColorPref(String key, int defColor) {
        // The string stored under key is passed to getColor together with the fallback color
        // defColor.
        return  getSettings().getColor( getStringPref(key), defColor);
    }

    public <T extends Enum<T>> T getEnumPref(Class<T> clazz, String key) {
        return getSettings().getEnum(clazz, key);
    }

    public <T extends Enum<T>> EnumSet<T> getEnumSetPref(Class<T> clazz, String key) {
        return getSettings().getEnumSet(clazz, key);
    }

}
