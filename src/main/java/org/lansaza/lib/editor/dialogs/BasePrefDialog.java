/*
 * Base for editor screens that edit one preference of the bound module, addressed by the arguments
 * bundle: a preference key, an optional animation or touch-event index, and a context string.
 * getCurrentValue and setResult pick the storage target in the same order: animation entry,
 * touch-event entry, global value, module formula, global formula, and finally the plain module
 * value. A subclass reads the current value, writes the user's choice through setResult, then
 * calls dismissDialog, which hides the soft keyboard before popping the editor fragment. A help
 * item is added to the options menu only when a subclass returns a help URL.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.Activity;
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

import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.R;
import org.lansaza.lib.Logger;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.editor.EditorFragmentLauncher;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.MenuBuilder;

public abstract class BasePrefDialog extends ModuleEditorFragment {
    private static final String TAG = Logger.makeTag(BasePrefDialog.class);

    /**
     * A missing bundle or missing entry gives -1, and any negative index means the preference does
     * not belong to an animation.
     */
    private int getAnimationIndex() {
        if (getArguments() != null) {
            return getArguments().getInt("org.lansaza.args.editor.ANIMATION_INDEX", -1);
        } else {
            return -1;
        }
    }

    /**
     * Like the animation index, -1 means the preference is not tied to a touch event. The
     * animation index is checked first, so an event index is ignored when both are set.
     */
    private int getEventIndex() {
        if (getArguments() != null) {
            return getArguments().getInt("org.lansaza.args.editor.EVENT_INDEX", -1);
        } else {
            return -1;
        }
    }

    /**
     * When this is null, getCurrentValue and setResult only log a warning and touch no data. A
     * bundle that lacks the key also gives null, but without the log line.
     */
    private String getPrefKey() {
        if (getArguments() != null) {
            return getArguments().getString("org.lansaza.args.editor.PREF_KEY");
        } else {
            Logger.warn(TAG, "Dialog has no preference key set");
            return null;
        }
    }

    /**
     * Opens another preference dialog on the same module and copies this dialog's key and context,
     * so the child reads and writes the same kind of target.
     */
    protected EditorFragmentLauncher newPrefDialog(Class<? extends BasePrefDialog> fragmentClazz) {
        return getEditorActivity().buildEditorFragment(fragmentClazz, getModule())
                .putString("org.lansaza.args.editor.PREF_KEY", getPrefKey())
                .putString("org.lansaza.args.editor.PREF_CONTEXT", getPrefContext());
    }

    /**
     * Returning a non-null URL is the switch for the whole help feature: onCreate requests an
     * options menu and onCreateOptionsMenu adds the help item.
     */
    @Nullable
    protected String getHelpUrl() {
        return null;
    }

    /**
     * "normal" matches none of the special contexts, so reads and writes fall through to the
     * module's plain string value.
     */
    protected String getPrefContext() {
        if (getArguments() != null) {
            return getArguments().getString("org.lansaza.args.editor.PREF_CONTEXT", "normal");
        } else {
            return "normal";
        }
    }

    @Override
    @CallSuper
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help click is not consumed here; super still receives every item.
        if (item.getItemId() == R.id.action_help) {
            IntentHelper.openUrl(getEditorActivity(), getHelpUrl());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null only when no module or key is bound; an animation or event index that resolves
     * to no object gives "". Example: context "formula" with animation index 2 reads the key from
     * animation 2's "internal_formulas" object, or "" when the key is absent there; if that object
     * is missing, it reads the key directly from the animation object instead.
     */
    protected String getCurrentValue() {
        if (getModule() != null && getPrefKey() != null) {
            if (getAnimationIndex() >= 0) {
                JsonObject lAnimationO = getModule().getAnimationObject(getAnimationIndex());
                if (lAnimationO != null) {
                    if (getPrefContext().equals("formula")) {
                        JsonObject lFormulas = JsonUtils.getObject(lAnimationO, "internal_formulas");
                        if (lFormulas != null) {
                            return JsonUtils.getStringOrDefault(lFormulas, getPrefKey(), "");
                        }
                    }
                    return JsonUtils.getString(lAnimationO, getPrefKey());
                }
                return "";
            } else if (getEventIndex() >= 0) {
                JsonObject lEventO = getModule().getTouchEventObject(getEventIndex());
                if (lEventO != null) {
                    return JsonUtils.getString(lEventO, getPrefKey());
                }
                return "";
            } else if (getPrefContext().equals("global") && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                GlobalsContext ctx = (GlobalsContext) getModule();
                if (ctx != null) {
                    Object obj = ctx.getValue(getPrefKey());
                    if (obj != null) {
                        return obj.toString();
                    }
                }
            } else if (getPrefContext().equals("formula")) {
                return getModule().getFormula(getPrefKey());
            } else if (getPrefContext().equals("global_formula") && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                GlobalsLayerModule lgm = (GlobalsLayerModule)getModule();
                return lgm.getGlobalFormula(getPrefKey());
            }

            return getModule().getString(getPrefKey());

        } else {
            Logger.warn(TAG, "Dialog not bound to a Key or BasePrefFragment, unable to get data!");
            return null;
        }
    }

    /**
     * Acts on whichever view holds focus. With no activity or no focused view, nothing happens.
     */
    protected void setKeyboardVisible(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        final View view = getActivity().getCurrentFocus();

        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (visible) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Uses the same target order as getCurrentValue, so a value written here is read back by the
     * same arguments. Both formula contexts store String.valueOf(result), which turns null into
     * the text "null"; the other targets receive the object unchanged.
     */
    protected void setResult(Object result) {
        if (getModule() != null && getPrefKey() != null) {
            if (getAnimationIndex() >= 0) {
                if (getPrefContext().equals("formula")) {
                    // The formula map of the animation is created when absent. It is then stored
                    // back as a whole, so a new map reaches the animation.
                    JsonObject lFormulas = JsonUtils.getObject(getModule().getAnimationObject(getAnimationIndex()), "internal_formulas");
                    if (lFormulas == null) {
                        lFormulas = new JsonObject();
                    }
                    lFormulas.addProperty(getPrefKey(), String.valueOf(result));
                    getModule().setAnimationValue(getAnimationIndex(), "internal_formulas", lFormulas);
                } else {
                    getModule().setAnimationValue(getAnimationIndex(), getPrefKey(), result);
                }
            } else if (getEventIndex() >= 0) {
                getModule().setTouchEventValue(getEventIndex(), getPrefKey(), result);
            } else if (getPrefContext().equals("global") && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                GlobalsLayerModule lgm = (GlobalsLayerModule)getModule();
                lgm.setGlobalValue(getPrefKey(), result);
            } else if (getPrefContext().equals("formula")) {
                getModule().setFormula(getPrefKey(), String.valueOf(result));
            } else if (getPrefContext().equals("global_formula") && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                GlobalsLayerModule lgm = (GlobalsLayerModule)getModule();
                lgm.setGlobalFormula(getPrefKey(), String.valueOf(result));
            } else {
                getModule().setValue(getPrefKey(), result);
            }
        } else {
            Logger.warn(TAG, "Dialog not bound to a RenderModule, unable to set data!");
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The options menu is requested only when a help URL exists, because help is the only item
        // this class adds.
        super.onCreate(savedInstanceState);
        if (getHelpUrl() != null) {
            setHasOptionsMenu(true);
        }
    }

    @CallSuper
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getHelpUrl() != null) {
            new MenuBuilder(getEditorActivity(), menu)
                    .addIconItem(R.id.action_help, R.string.action_help, CommunityMaterial.Icon.cmd_help);
        }
    }

    protected void dismissDialog() {
        // The keyboard is hidden first, while the focused view is still on screen, and only then
        // is the editor fragment popped.
        setKeyboardVisible(false);
        getEditorActivity().popToFragment(null);
    }
}
