/*
 * Base for editor dialogs that read and write one value of the module being edited. The arguments
 * bundle carries a preference key, a preference context and an optional animation or touch-event
 * index. getCurrentValue and applyValue route by the same rules: a non-negative animation index
 * wins, then a non-negative event index, then the context ("global", "formula", "global_formula",
 * otherwise a plain module value). Subclasses usually call applyValue and then closeDialog, which
 * hides the keyboard and pops back through the editor activity. A help menu item is added only
 * when getHelpPage returns a page.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.editor.EditorFragmentLauncher;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.MenuBuilder;

public abstract class BaseIntentPickerDialog extends ModuleEditorFragment {

    private static final String TAG = AppLogger.tagFor(BaseIntentPickerDialog.class);

    /**
     * Null when there are no arguments or no key was stored, and both getCurrentValue and
     * applyValue then do nothing but log a warning.
     */
    private String getPreferenceKey() {
        if (getArguments() != null) {
            return getArguments().getString("org.lansaza.args.editor.PREF_KEY");
        }
        AppLogger.warn(TAG, "Dialog has no preference key set");
        return null;
    }

    /**
     * A result of -1 means the value is not tied to an animation entry; any index of 0 or more
     * sends reads and writes into that animation's object.
     */
    private int getAnimationIndex() {
        if (getArguments() != null) {
            return getArguments().getInt("org.lansaza.args.editor.ANIMATION_INDEX", -1);
        }
        return -1;
    }


    /**
     * Only consulted when there is no animation index, so an animation index takes precedence if
     * both are set.
     */
    private int getEventIndex() {
        if (getArguments() != null) {
            return getArguments().getInt("org.lansaza.args.editor.EVENT_INDEX", -1);
        }
        return -1;
    }

    /**
     * Forwards only the key and context, so the new dialog edits the same value unless the caller
     * also adds an animation or event index.
     */
    protected EditorFragmentLauncher newEditorDialog(Class<? extends BaseIntentPickerDialog> newDialogClass) {
        return getEditorActivity().buildEditorFragment(newDialogClass, getModule())
                .putString("org.lansaza.args.editor.PREF_KEY",getPreferenceKey())
                .putString("org.lansaza.args.editor.PREF_CONTEXT",getPreferenceContext());
    }

    /**
     * Gets the help page. if null, no help will be shown in the fragment
     */
    protected @Nullable String getHelpPage() {
        // Returning null keeps onCreate from enabling the options menu and keeps the help item out
        // of it.
        return null;
    }

    /**
     * Gets the preference context
     */
    protected String getPreferenceContext() {
        // "normal" is returned when there are no arguments or none was stored.
        if (getArguments() != null) {
            return getArguments().getString("org.lansaza.args.editor.PREF_CONTEXT", "normal");
        }
        return "normal";
    }

    /**
     * Opens the help page when the help action is selected
     */
    @Override
    @CallSuper
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the help page but still returns the superclass result instead of consuming the
        // selection.
        if (item.getItemId() == R.id.action_help) {
            IntentHelper.openUrl(getEditorActivity(), getHelpPage());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: animation index 2 with context "formula" reads internal_formulas[key] from
     * animation object 2, giving "" when the key is missing there. If that object has no
     * internal_formulas, it falls back to the animation's own field named by the key.
     */
    protected String getCurrentValue() {
        if (getModule() != null && getPreferenceKey() != null) {
            if (getAnimationIndex() >= 0) {
                JsonObject animObject = getModule().getAnimationObject(getAnimationIndex());
                if (animObject != null) {
                    if (getPreferenceContext().equals("formula")) {
                        JsonObject internalFormulas =  JsonUtils.getObject(animObject, "internal_formulas");
                        if (internalFormulas != null) {
                            return JsonUtils.getStringOrDefault(internalFormulas, getPreferenceKey(), "");
                        }
                    }
                    // Reached for non-formula contexts, and for formula contexts whose animation
                    // has no internal_formulas object.
                    return JsonUtils.getString(animObject, getPreferenceKey());
                } else {
                    return "";
                }
            } else if (getEventIndex() >= 0) {
                JsonObject eventObject = getModule().getTouchEventObject(getEventIndex());
                if (eventObject != null) {
                    return JsonUtils.getString(eventObject, getPreferenceKey());
                } else {
                    return "";
                }
            } else {
                // If the module is not a GlobalsLayerModule, or the global value is null, control
                // falls through to the plain getString at the end.
                if (getPreferenceContext().equals("global")
                    && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                    GlobalsContext globals = (GlobalsContext) getModule();
                    if (globals != null) {
                        Object value = globals.getValue(getPreferenceKey());
                        if (value != null) {
                            return value.toString();
                        }
                    }

                } else if (getPreferenceContext().equals("formula")) {
                    return getModule().getFormula(getPreferenceKey());
                } else if (getPreferenceContext().equals("global_formula")
                    && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                    return ((GlobalsLayerModule)getModule()).getGlobalFormula(getPreferenceKey());
                }
                // Default path for "normal" and any unrecognised context.
                return getModule().getString(getPreferenceKey());
            }

        } else {
            AppLogger.warn(TAG, "Dialog not bound to a Key or BasePrefFragment, unable to get data!");
        }
        // Null is returned only when the module or key is missing.
        return null;
    }

    /**
     * Acts on whichever view currently has focus; with no activity or no focused view nothing
     * changes.
     */
    protected void setKeyboardVisible(boolean visible) {
        if (getActivity() != null) {
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (visible) {
                    imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Mirrors the routing of getCurrentValue, so a value written here is read back the same way.
     * Formula contexts store String.valueOf(value), which turns a null value into the text "null".
     */
    protected void applyValue(Object value) {
        if (getModule() != null && getPreferenceKey() != null) {
            if (getAnimationIndex() >= 0) {
                if (getPreferenceContext().equals("formula")) {
                    JsonObject animObj = getModule().getAnimationObject(getAnimationIndex());
                    JsonObject internalFormulas =  JsonUtils.getObject(animObj, "internal_formulas");
                    if (internalFormulas == null) {
                        // A missing internal_formulas object is created here and written back
                        // whole below, so the first formula on an animation creates the container.
                        internalFormulas = new JsonObject();
                    }
                    internalFormulas.addProperty(getPreferenceKey(), String.valueOf(value));
                    // The entire internal_formulas object is stored back under its own name on the
                    // animation entry.
                    getModule().setAnimationValue(getAnimationIndex(), "internal_formulas", internalFormulas);
                } else {
                    getModule().setAnimationValue(getAnimationIndex(), getPreferenceKey(), value);
                }
            } else if (getEventIndex() >= 0) {
                getModule().setTouchEventValue(getEventIndex(), getPreferenceKey(), value);
            } else {
                if (getPreferenceContext().equals("global")
                    && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                    ((GlobalsLayerModule)getModule()).setGlobalValue(getPreferenceKey(), value);
                } else if (getPreferenceContext().equals("formula")) {
                    getModule().setFormula(getPreferenceKey(), String.valueOf(value));
                } else if (getPreferenceContext().equals("global_formula")
                    && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                    ((GlobalsLayerModule)getModule()).setGlobalFormula(getPreferenceKey(), String.valueOf(value));
                } else {
                    // Also reached for the "global" and "global_formula" contexts when the module
                    // is not a GlobalsLayerModule.
                    getModule().setValue(getPreferenceKey(), value);
                }
            }
        } else {
            AppLogger.warn(TAG, "Dialog not bound to a RenderModule, unable to set data!");
        }
    }

    /**
     * Enables the options menu when a help page is available
     */
    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is enabled only when a help page exists; subclasses that add their own
        // items must enable it themselves.
        if (getHelpPage() != null) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Add help item in menu
     */
    @Override
    @CallSuper
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getHelpPage() != null) {
            new MenuBuilder(getEditorActivity(), menu)
                    .addIconItem(R.id.action_help, R.string.action_help, CommunityMaterial.Icon.cmd_help);
        }
    }

    /**
     * The keyboard is hidden first, while the focused view still exists, and then the editor
     * activity pops back with popToFragment(null).
     */
    protected void closeDialog() {
        setKeyboardVisible(false);
        getEditorActivity().popToFragment(null);
    }

}
