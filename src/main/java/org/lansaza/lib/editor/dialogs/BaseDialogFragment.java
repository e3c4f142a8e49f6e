/*
 * Base for editor dialogs that read and write one preference of the bound render module. The
 * fragment arguments choose where the value lives: an animation entry index, a touch event index,
 * or the module itself. The preference context (normal, formula, global, global_formula) chooses
 * among plain values, formulas and globals. getValue and saveValue test these cases in the same
 * order, so a value is read from where it was written. Subclasses call getValue to seed their UI,
 * then saveValue and closeDialog when the user is done; an optional help URL adds a help menu
 * item.
 */
package org.lansaza.lib.editor.dialogs;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.BaseFragmentBuilder;
import org.lansaza.lib.editor.BaseModuleFragment;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.utils.GSONHelper;
import org.lansaza.lib.utils.MenuBuilder;

public abstract class BaseDialogFragment extends BaseModuleFragment {
    private static final String logTag = KLog.getTag(BaseDialogFragment.class);

    /**
     * -1 means the dialog does not edit an animation entry, and callers treat every negative value
     * that way.
     */
    private int getAnimationIndex() {
        if (getArguments() != null) {
            return getArguments().getInt("org.lansaza.args.editor.ANIMATION_INDEX", -1);
        }
        return -1;
    }

    /**
     * -1 means the dialog does not edit a touch event, and callers treat every negative value that
     * way.
     */
    private int getEventIndex() {
        if (getArguments() != null) {
            return getArguments().getInt("org.lansaza.args.editor.EVENT_INDEX", -1);
        }
        return -1;
    }

    /**
     * Returns null when there are no arguments or the key argument is missing, and getValue and
     * saveValue then do nothing. Only the no-arguments case is logged here.
     */
    private String getPrefKey() {
        if (getArguments() != null) {
            return getArguments().getString("org.lansaza.args.editor.PREF_KEY");
        }
        KLog.info(logTag, "Dialog has no preference key set");
        return null;
    }

    /**
     * The animation index takes precedence over the event index, which takes precedence over the
     * module-level contexts. For example, with ANIMATION_INDEX 2 and context formula, the value is
     * stored as a string under the key inside animation 2's internal_formulas object.
     */
    protected void saveValue(Object value) {
        if (getRenderModule() == null || getPrefKey() == null) {
            KLog.info(logTag, "Dialog not bound to a RenderModule, unable to set data!");
        } else if (getAnimationIndex() >= 0) {
            // Animation formulas are kept in the nested internal_formulas object rather than as
            // plain animation values.
            if (getPrefContext().equals("formula")) {
                JsonObject formulaObject = GSONHelper.getJsonObject(getRenderModule().getAnimationObject(getAnimationIndex()), "internal_formulas");
                if (formulaObject == null) {
                    // For the first formula of an animation, an empty object is created here and
                    // written back below.
                    formulaObject = new JsonObject();
                }
                formulaObject.addProperty(getPrefKey(), String.valueOf(value));
                // Writing the object back stores it both when it was just created and when it was
                // read from the animation.
                getRenderModule().setAnimationValue(getAnimationIndex(), "internal_formulas", formulaObject);
                return;
            }
            getRenderModule().setAnimationValue(getAnimationIndex(), getPrefKey(), value);
        } else if (getEventIndex() >= 0) {
            getRenderModule().setTouchEventValue(getEventIndex(), getPrefKey(), value);
        } else if (getPrefContext().equals("global") && GlobalsLayerModule.class.isAssignableFrom(getRenderModule().getClass())) {
            ((GlobalsLayerModule) getRenderModule()).setGlobal(getPrefKey(), value);
        } else if (getPrefContext().equals("formula")) {
            // String.valueOf turns a null value into the text null.
            getRenderModule().setFormula(getPrefKey(), String.valueOf(value));
        } else if (getPrefContext().equals("global_formula") && GlobalsLayerModule.class.isAssignableFrom(getRenderModule().getClass())) {
            ((GlobalsLayerModule) getRenderModule()).setGlobalFormula(getPrefKey(), String.valueOf(value));
        } else {
            // Reached for the normal context, and also for global or global_formula when the
            // module is not a GlobalsLayerModule.
            getRenderModule().setValue(getPrefKey(), value);
        }
    }

    /**
     * Does nothing without an activity or a focused view, because showing needs the view and
     * hiding needs its window token.
     */
    protected void setKeyboardVisible(boolean visible) {
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                // input_method is the Context.INPUT_METHOD_SERVICE name.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
                if (visible) {
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    imm.showSoftInput(view, 1);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is requested only when a subclass supplies a help URL.
        if (getHelpUrl() != null) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getHelpUrl() != null) {
            new MenuBuilder(getEditorActivity(), menu).addItem(R.id.action_help, R.string.action_help, CommunityMaterial.Icon.cmd_help);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            // The item is not consumed here; the superclass result is returned.
            KEditorEnv.openUrl(getEditorActivity(), getHelpUrl());
        }
        return super.onOptionsItemSelected(item);
    }

    protected void closeDialog() {
        // The keyboard is hidden first, using the focused view's window token, before the fragment
        // is popped.
        setKeyboardVisible(false);
        getEditorActivity().popFragment((String) null);
    }

    /**
     * Falls back to "normal" when no arguments or no context are set.
     */
    protected String getPrefContext() {
        if (getArguments() != null) {
            return getArguments().getString("org.lansaza.args.editor.PREF_CONTEXT", "normal");
        }
        return "normal";
    }

    /**
     * Returns null when unbound or without a key, and an empty string when the referenced
     * animation or event object is missing. Otherwise it returns the stored value as text.
     */
    protected String getValue() {
        if (getRenderModule() == null || getPrefKey() == null) {
            KLog.info(logTag, "Dialog not bound to a Key or BasePrefFragment, unable to get data!");
            return null;
        } else if (getAnimationIndex() >= 0) {
            JsonObject animationObject = getRenderModule().getAnimationObject(getAnimationIndex());
            if (animationObject == null) {
                return "";
            }
            // An animation formula without an internal_formulas object falls through to the plain
            // animation value under the same key.
            if (getPrefContext().equals("formula")) {
                JsonObject formulaObject = GSONHelper.getJsonObject(animationObject, "internal_formulas");
                if (formulaObject != null) {
                    return GSONHelper.getStringOrDefault(formulaObject, getPrefKey(), "");
                }
            }
            return GSONHelper.getString(animationObject, getPrefKey());
        } else if (getEventIndex() >= 0) {
            JsonObject eventObject = getRenderModule().getTouchEventObject(getEventIndex());
            return eventObject != null ? GSONHelper.getString(eventObject, getPrefKey()) : "";
        } else if (getPrefContext().equals("global") && GlobalsLayerModule.class.isAssignableFrom(getRenderModule().getClass())) {
            // This branch is entered only for GlobalsLayerModule instances, which this cast treats
            // as a GlobalsContext. An unset global falls back to the module's plain string value.
            GlobalsContext ctx = (GlobalsContext) getRenderModule();
            if (ctx != null) {
                Object value = ctx.getGlobal(getPrefKey());
                if (value != null) {
                    return value.toString();
                }
            }
            return getRenderModule().getString(getPrefKey());
        } else if (getPrefContext().equals("formula")) {
            return getRenderModule().getFormula(getPrefKey());
        } else {
            if (getPrefContext().equals("global_formula") && GlobalsLayerModule.class.isAssignableFrom(getRenderModule().getClass())) {
                return ((GlobalsLayerModule) getRenderModule()).getGlobalFormula(getPrefKey());
            }
            return getRenderModule().getString(getPrefKey());
        }
    }

    /**
     * The builder is given the same render module, key and context, but the animation and event
     * indexes are not passed here.
     */
    protected BaseFragmentBuilder createFragmentBuilder(Class<? extends BaseDialogFragment> fragmentClass) {
        return getEditorActivity().newFragmentBuilder(fragmentClass, getRenderModule()).putString("org.lansaza.args.editor.PREF_KEY", getPrefKey()).putString("org.lansaza.args.editor.PREF_CONTEXT", getPrefContext());
    }

    /**
     * Subclasses override this to return a URL; null disables the help menu item.
     */
    protected String getHelpUrl() {
        return null;
    }
}
