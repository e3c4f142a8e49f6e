/*
 * Turns one preference key of the editor's fragment into a row view. The row shows the key's
 * value, or a summary line when the key is locked, set by a formula or bound to a global.
 * BasePrefFragment reads and writes every value and toggle flag. invalidate() re-reads those
 * flags, caches them and switches the row between its content and summary views. onClick uses the
 * cached flags to open the global picker, the formula editor or the subclass's own action.
 * Subclasses supply the content view (createContent), the summary text (getDisplayValue) and the
 * click action (onActionClick), and call invalidate() after changing anything that shows.
 */
package org.lansaza.lib.editor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.KContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorFragmentLauncher;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;
import org.lansaza.lib.editor.settings.AnimationPrefFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.editor.settings.FlowRListPrefFragment;
import org.lansaza.lib.editor.settings.GlobalRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.flows.RenderFlow;
import org.lansaza.lib.render.spec.model.ModulePrefContext;
import org.lansaza.lib.utils.ThemeUtils;

/**
 * Kustom Preference
 */
public abstract class BasePreference<T> extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Bundle keys that createEditorBuilder and showFormulaEditor put on editor launchers;
     * ARG_PREF_CLASS carries the tip text (tipText or getFormulaTip()), not a class name.
     */
    public static final String ARG_PREF_KEY = "org.lansaza.args.editor.PREF_KEY";
    public static final String ARG_PREF_CLASS = "org.lansaza.args.editor.PREF_CLASS";
    public static final String ARG_PREF_CONTEXT = "org.lansaza.args.editor.PREF_CONTEXT";

    /**
     * Values for prefContext: VALUE_GLOBAL makes getModuleSectionType return GLOBAL and makes the
     * formula editor open with VALUE_GLOBAL_FORMULA; any other value gives VALUE_FORMULA.
     */
    public static final String VALUE_NORMAL = "normal";
    public static final String VALUE_GLOBAL = "global";
    public static final String VALUE_GLOBAL_FORMULA = "global_formula";
    public static final String VALUE_FORMULA = "formula";

    private final static String TAG = AppLogger.tagFor(BasePreference.class);
    /**
     * Source of every value and toggle this row shows; setFragment never replaces it with null.
     */
    private BasePrefFragment fragment;
    private String key;
    private String title = "";
    private ImageView icon;
    private ImageView lockedIcon;
    private ImageView globalIcon;
    private TextView globalNameView;
    private ImageView formulaIcon;
    private TextView titleView;
    private TextView valueText;
    private CheckBox checkBox;
    /**
     * Told when the checkbox changes by the user and when a click on the row is about to act
     * (onItemCleared).
     */
    private SelectionListener listener;
    private ImageView dragIcon;
    private boolean dragEnabled = false;
    /**
     * Same text as VALUE_NORMAL; it only changes the context string passed to editors and the
     * section type, and setting it does not redraw the row.
     */
    private String prefContext = "normal";
    /**
     * The toggle flags as last read by invalidate(); onClick decides from these cached values, so
     * they are only as fresh as the last invalidate().
     */
    private boolean lockedState = false;
    private boolean formulaState = false;
    private boolean globalState = false;
    /**
     * When true, invalidate() makes the checkbox INVISIBLE (it still takes its space) and detaches
     * its listeners.
     */
    private boolean checkboxHidden = false;
    /**
     * Null or empty means showFormulaEditor falls back to getFormulaTip().
     */
    private String tipText;
    private boolean readOnly = false;

    /**
     * Shared instance so setChecked can detach and reattach it around programmatic changes.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null) {
                listener.onItemSelectedChanged(BasePreference.this, isChecked);
            }
            invalidate();
        }
    };

    /**
     * Constructor
     *
     * @param fragment the parent fragment
     * @param key      the preference key
     */
    protected BasePreference(@NonNull final BasePrefFragment fragment, @NonNull String key) {
        // The editor context comes from the fragment, so the fragment must already be able to
        // provide it when a row is built.
        super(fragment.getEditorContext());
        this.fragment = fragment;
        this.key = key;

        // Attaches the common row layout directly into this FrameLayout, and every findViewById
        // below depends on it.
        LayoutInflater.from(getContext()).inflate(R.layout.kw_preference, this, true);

        // Custom view layout
        FrameLayout contentView = findViewById(R.id.content);
        // createContent runs inside the base constructor, before a subclass constructor body has
        // assigned its own fields, so overrides may only use the context they are given.
        contentView.addView(createContent(getContext()));

        dragIcon = findViewById(R.id.drag);

        // Icons
        icon = findViewById(R.id.icon);
        lockedIcon = findViewById(R.id.locked);
        globalIcon = findViewById(R.id.global);
        globalNameView = findViewById(R.id.globalname);
        formulaIcon = findViewById(R.id.formula);
        titleView = findViewById(R.id.title);
        valueText = findViewById(R.id.text);
        checkBox = findViewById(R.id.checkbox);

        // The four status icons are built in code from the icon font, not taken from the layout.
        ThemeUtils themeUtils = ThemeUtils.INSTANCE;
        formulaIcon.setImageDrawable(themeUtils.createIcon(CommunityMaterial.Icon.cmd_calculator, getContext()));
        globalIcon.setImageDrawable(themeUtils.createIcon(CommunityMaterial.Icon.cmd_earth, getContext()));
        lockedIcon.setImageDrawable(themeUtils.createIcon(CommunityMaterial.Icon.cmd_lock, getContext()));
        dragIcon.setImageDrawable(themeUtils.createIcon(CommunityMaterial.Icon.cmd_drag_vertical, getContext()));

        // Both the summary line and the value area send clicks to onClick, which chooses the
        // action from the toggle state.
        findViewById(R.id.summary).setOnClickListener(this);
        View valueView = findViewById(R.id.value);
        if (valueView != null) {
            valueView.setOnClickListener(this);
            // Apply custom gravity to value container
            ViewGroup.LayoutParams params = valueView.getLayoutParams();
            // As this class is a FrameLayout, LayoutParams means FrameLayout.LayoutParams; for
            // example NumberPreference returns CENTER, which replaces the CENTER_VERTICAL default
            // and forces a new layout of the value view.
            if (params instanceof LayoutParams) {
                LayoutParams frameParams = (LayoutParams) params;
                if (frameParams.gravity != getValueGravity()) {
                    frameParams.gravity = getValueGravity();
                    valueView.setLayoutParams(params);
                    valueView.forceLayout();
                }
            }
        }
    }

    /**
     * The index comes from the dialog list built in showGlobalPicker, whose entries follow the
     * globals array one to one, so the chosen global's key is stored for this row's key.
     */
    private void onGlobalSelected(GlobalVar[] globals, DialogInterface dialog, int index) {
        fragment.setGlobalValue(key, globals[index].getKey());
        invalidate();
    }

    public final BasePrefFragment getPrefFragment() {
        return fragment;
    }

    /**
     * A list row is detached (null) while its item binds it, then attached to the list again. A
     * row is made for one list and reads its values through it, so detaching keeps that list.
     */
    public final T setFragment(@Nullable BasePrefFragment fragment) {
        // A null argument is ignored, so a detached row keeps reading from the list it was made
        // for.
        if (fragment != null) {
            this.fragment = fragment;
        }
        return (T) this;
    }

    /**
     * A read-only row shows its value but ignores clicks, like a locked one.
     */
    public final T setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return (T) this;
    }

    /**
     * A row its item does not allow editing is disabled.
     */
    public final T setEditable(boolean editable) {
        setEnabled(editable);
        return (T) this;
    }

    /**
     * The description line under the title.
     */
    public final T setSummaryResource(@StringRes int resId) {
        return setDescriptionText(getResources().getString(resId));
    }

    public final T setSummaryText(@Nullable String text) {
        return setDescriptionText(text);
    }

    /**
     * Marks the row selected in its list through its checkbox, without telling the listener.
     */
    public final T setItemSelected(boolean selected) {
        // Goes through setChecked, which detaches the listener first, so onItemSelectedChanged is
        // not fired.
        return setChecked(selected);
    }

    public final KContext getKContext() {
        return fragment.getKContext();
    }

    /**
     * A preference comes with a key to be read/write on the preferences
     *
     * @return The preference key
     */
    public final String getKey() {
        return key;
    }

    /**
     * Sets the preference key
     *
     * @param newKey the new key
     * @return self
     */
    public final T setKey(@NonNull String newKey) {
        // invalidate() re-reads the toggle flags and values under the new key.
        key = newKey;
        invalidate();
        return (T) this;
    }

    /**
     * Sets the drawable of the icon
     *
     * @param resId the icon drawable
     * @return self
     */
    public final T setIconRes(@DrawableRes int resId) {
        icon.setImageDrawable(ThemeUtils.INSTANCE.getIconDrawable(resId, getContext()));
        return (T) this;
    }

    /**
     * Sets the drawable of the icon
     *
     * @param icon the icon
     * @return self
     */
    public final T setIcon(IIcon icon) {
        this.icon.setImageDrawable(ThemeUtils.INSTANCE.createIcon(icon, getContext()));
        return (T) this;
    }

    /**
     * Sets the tip text passed to the editors
     *
     * @param resId the tip text res
     * @return self
     */
    public final T setTipText(int resId) {
        // A resource id of 0 clears the tip.
        tipText = resId != 0 ? getResources().getString(resId) : null;
        return (T) this;
    }

    /**
     * Returns true if there is a checkbox and it's checked
     */
    public final boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    /**
     * Set the checkbox checked state without triggering the checkbox listener
     *
     * @param newChecked the checked state
     * @return self
     */
    public final T setChecked(boolean newChecked) {
        // Without a checkbox nothing changes and no redraw happens.
        if (checkBox != null) {
            // Update the checked state
            // without listener triggering
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(newChecked);
            checkBox.setOnCheckedChangeListener(checkedListener);
            invalidate();
        }
        return (T) this;
    }

    /**
     * Set the checkbox hidden property
     *
     * @param hide true to hide the checkbox
     * @return self
     */
    public final T setCheckboxHidden(boolean hide) {
        // The hidden state only takes effect in the invalidate() called here.
        checkboxHidden = hide;
        invalidate();
        return (T) this;
    }

    public final T setListener(SelectionListener listener) {
        this.listener = listener;
        return (T) this;
    }

    /**
     * Set the preference title
     *
     * @param titleResId the text res
     * @return self
     */
    public final T setTitleRes(@StringRes int titleResId) {
        // Keeps the resolved string in title, so getTitle() returns the text and not the resource
        // id.
        title = getResources().getString(titleResId);
        titleView.setText(title);
        return (T) this;
    }

    /**
     * Set the preference title
     *
     * @param title the title text
     * @return self
     */
    public final T setTitle(String title) {
        this.title = title;
        titleView.setText(title);
        return (T) this;
    }

    /**
     * Sets the drag enabled feature
     *
     * @param enabled true to enable drag icon
     * @return self
     */
    public final T setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        invalidate();
        return (T) this;
    }

    /**
     * Return the dragging view
     *
     * @return the drag icon view
     */
    public final View getDragView() {
        return dragIcon;
    }

    protected String getTitle() {
        return title;
    }

    /**
     * Called by onClick with the id of the view clicked (the value area, the summary or a subclass
     * button), and only when the row is neither global- nor formula-toggled.
     */
    protected abstract void onActionClick(@IdRes int viewId);

    public final void setPrefContext(String prefContext) {
        this.prefContext = prefContext;
    }

    @Override
    public final void onClick(View view) {
        // A read-only or disabled row's value does not open (its own buttons, such as a number's steps, still act)
        if (lockedState || ((readOnly || !isEnabled()) && (view.getId() == R.id.value || view.getId() == R.id.summary))) {
            return;
        }
        view.toString();
        // The listener hears of the click before any editor or dialog opens.
        if (listener != null) {
            listener.onItemCleared(this);
        }
        // Global is checked before formula, so a key with both flags opens the global handler.
        if (globalState) {
            onGlobalClick();
        } else if (formulaState) {
            showFormulaEditor();
        } else {
            onActionClick(view.getId());
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returns true so the long click is consumed; invalidate() registers this handler only
        // while the checkbox is enabled and unchecked.
        if (checkBox != null) {
            checkBox.toggle();
        }
        return true;
    }

    protected float getFloatValue() {
        // A row without a key reads 0 instead of asking the fragment.
        return (key != null) ? fragment.getFloatPref(key) : 0f;
    }

    protected final String getStringValue() {
        return (key != null) ? fragment.getStringPref(key) : "";
    }

    @Nullable
    protected RenderFlow getRenderFlow(String renderFlowKey) {
        // Only a FlowRListPrefFragment can look up flows; other fragments yield null.
        return (fragment instanceof FlowRListPrefFragment) ?
                ((FlowRListPrefFragment) fragment).findFlowById(renderFlowKey) : null;
    }

    protected int getIntValue(int defValue) {
        // Reads the value through the fragment's getColorPref; a row without a key returns
        // defValue unchanged.
        return (key != null) ? fragment.getColorPref(key, defValue) : defValue;
    }

    protected <V extends Enum<V>> V getEnumValue(Class<V> enumClass) {
        // Unlike the numeric getters, a keyless row yields null here, so callers must handle null.
        return (key != null) ? fragment.getEnumPref(enumClass, key) : null;
    }

    protected <V extends Enum<V>> EnumSet<V> getEnumSetValue(Class<V> enumSetClass) {
        return (key != null) ? fragment.getEnumSetPref(enumSetClass, key) : null;
    }

    /**
     * @return false as default
     */
    protected boolean isEditable() {
        // Subclasses override to return true, as NumberPreference does for both this and
        // isResettable.
        return false;
    }

    /**
     * @return false as default
     */
    protected boolean isResettable() {
        return false;
    }

    protected GlobalVar[] getGlobalVars(GlobalType type) {
        return fragment.getGlobalsOfType(type);
    }

    /**
     * Does nothing by default, so a click on a global-toggled row of a subclass that does not
     * override this only reaches listener.onItemCleared.
     */
    protected void onGlobalClick() {
    }

    protected final void setViewEnabled(@IdRes int viewId, boolean enabled) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setEnabled(enabled);
            // Disabled views are dimmed to 30% opacity as well as made unclickable.
            view.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    protected final void setViewIcon(@IdRes int viewId, CommunityMaterial.Icon icon) {
        View view = findViewById(viewId);
        // Views that are not ImageViews, or ids not found in this row, are skipped without error.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(ThemeUtils.INSTANCE.createIcon(icon, getContext()));
        }
    }

    protected final void setValue(Object value) {
        // The row is redrawn only when the fragment reports that it accepted the value; a row
        // without a key does nothing.
        if (key != null && fragment.setPrefValue(key, value)) {
            invalidate();
        }
    }

    protected final String resolveString(String value) {
        // Treats the given string as a preference key and returns that key's stored string; null
        // gives "".
        return value != null ? fragment.getStringPref(value) : "";
    }

    protected final boolean isEditorReady() {
        return fragment.isEditorReady();
    }

    protected int getValueGravity() {
        // Read once in the constructor to place the value container; an override must return a
        // constant because it runs before the subclass's fields are assigned.
        return Gravity.CENTER_VERTICAL;
    }

    protected abstract CharSequence getDisplayValue();

    /**
     * Creates custom layout view to be placed on the content view
     *
     * @param context the view context
     * @return custom content view
     */
    protected View createContent(Context context) {
        // Default content view; subclasses replace it with their own layout.
        return View.inflate(context, R.layout.kw_preference_value, null);
    }

    public T setDescriptionText(@Nullable String description) {
        // Null, empty or whitespace-only text hides the description line instead of showing an
        // empty gap.
        findViewById(R.id.description).setVisibility(StringUtils.isBlank(description) ? GONE : VISIBLE);
        ((TextView) findViewById(R.id.description)).setText(description);
        return (T) this;
    }

    @Override
    public void invalidate() {
        // The drag handle is shown or hidden on every redraw, so setDragEnabled takes effect only
        // through this call.
        dragIcon.setVisibility(dragEnabled ? VISIBLE : GONE);

        // Toggle flags: 1 locked, 10 formula, 100 global; none while the row is detached
        boolean locked = fragment != null && fragment.isToggleEnabledPref(key, RenderModule.TOGGLE_LOCKED);
        boolean formula = fragment != null && fragment.isToggleEnabledPref(key, RenderModule.TOGGLE_FORMULA);
        boolean global = fragment != null && fragment.isToggleEnabledPref(key, RenderModule.TOGGLE_GLOBAL);

        // Any one of the three toggles replaces the editable content with the summary line.
        boolean hasSummary = locked || formula || global;

        // The views switch only when a flag changes; as all cached flags start false, a row with
        // no toggle keeps the layout's default visibility.
        if (lockedState != locked || formulaState != formula || globalState != global) {
            findViewById(R.id.summary).setVisibility(hasSummary ? VISIBLE : GONE);
            findViewById(R.id.content).setVisibility(hasSummary ? GONE : VISIBLE);
            lockedIcon.setVisibility(locked ? VISIBLE : GONE);
            formulaIcon.setVisibility(formula ? VISIBLE : GONE);
            globalIcon.setVisibility(global ? VISIBLE : GONE);
            globalNameView.setVisibility(global ? VISIBLE : GONE);
            lockedState = locked;
            formulaState = formula;
            globalState = global;
        }

        // The summary text is refreshed on every call while a toggle is on, so it follows value
        // changes even when no flag changes.
        if (hasSummary && valueText != null) {
            valueText.setText(getDisplayValue());
        }

        if (global) {
            // Only looked up when the global flag is on, so a null fragment never reaches this
            // line.
            globalNameView.setText(fragment.resolveGlobalName(key));
        }

        // The checked-change listener is reattached on each redraw.
        if (!checkboxHidden) {
            checkBox.setOnCheckedChangeListener(checkedListener);
            // For example, an enabled, unchecked box makes a long click select the row; once
            // checked, long click stops toggling, so it can't deselect.
            setOnLongClickListener(
                    (checkBox != null) && (checkBox.isEnabled()) && (!checkBox.isChecked()) ?
                            this : null);
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setOnCheckedChangeListener(null);
            setOnLongClickListener(null);
            checkBox.setVisibility(INVISIBLE);
        }

        // The parent FrameLayout invalidate() runs last, after all child views are updated.
        super.invalidate();
    }

    protected EditorFragmentLauncher createEditorBuilder(Class<? extends ModuleEditorFragment> prefClass) {
        if (key != null) {
            // The launcher comes from the fragment for the given editor class and carries this
            // row's key and prefContext.
            EditorFragmentLauncher builder = fragment.findItem(prefClass)
                    .putString(ARG_PREF_KEY, key)
                    .putString(ARG_PREF_CONTEXT, prefContext);
            // The tip is added only when one was set, so without it the editor gets no
            // ARG_PREF_CLASS from here.
            if (!TextUtils.isEmpty(tipText)) {
                builder.putString(ARG_PREF_CLASS, tipText);
            }
            return builder;
        }
        // A row without a key gets no launcher, so callers must handle null.
        return null;
    }

    protected void launchEditor(@NonNull String toolKey, @Nullable Bundle args) {
        // The section type is fixed before the arguments change, from prefContext and the
        // fragment's type.
        ModulePrefContext sectionType = getModuleSectionType();
        if (fragment instanceof AnimationPrefFragment) {
            int animationIdx = ((AnimationPrefFragment) fragment).getAnimationIndex();
            // Only animation fragments with an index of 0 or more add it, and a Bundle is created
            // on demand so a null args still carries it.
            if (animationIdx >= 0) {
                if (args == null) {
                    args = new Bundle();
                }
                args.putInt("org.lansaza.args.editor.ANIMATION_INDEX", animationIdx);
            }
        }
        // Assumes the fragment's activity is an EditorActivity; the cast fails otherwise.
        EditorActivity activity = (EditorActivity) fragment.getEditorActivity();
        activity.openPreference(this, fragment.getRenderModule(), getKey(), sectionType, toolKey, args);
    }

    protected void showGlobalPicker(GlobalType type) {
        // The names array follows the globals array index for index, which lets onGlobalSelected
        // map the tapped index straight back to its GlobalVar; an empty array gives a dialog with
        // no items.
        GlobalVar[] globals = getGlobalVars(type);
        String[] globalNames = new String[globals.length];

        for (int i = 0; i < globals.length; i++) {
            globalNames[i] = globals[i].getTitle();
        }

        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(globalNames, (dialog, index) -> onGlobalSelected(globals, dialog, index))
                .show();
    }

    protected void onGlobalItemSelected(String item) {
        // Navigation happens only when the row sits in a GlobalRListPrefFragment; elsewhere the
        // call is ignored.
        if (fragment instanceof GlobalRListPrefFragment) {
            ((GlobalRListPrefFragment) fragment).navigateTo(item);
        }
    }

    protected String getFormulaTip() {
        // For example, a plain subclass with no override yields "<formula-return text>:
        // ModulePreference", using the runtime class's simple name.
        return String.format(
                "%s: %s",
                getContext().getResources().getString(R.string.editor_text_formula_return),
                getClass().getSimpleName());
    }

    protected void showFormulaEditor() {
        // Both arguments are overwritten after createEditorBuilder: the context becomes
        // VALUE_GLOBAL_FORMULA when prefContext is VALUE_GLOBAL and VALUE_FORMULA otherwise, and
        // the tip falls back to getFormulaTip().
        createEditorBuilder(ExpressionEditorFragment.class)
                .enablePreview()
                .putString(ARG_PREF_CONTEXT, (VALUE_GLOBAL.equals(prefContext) ? VALUE_GLOBAL_FORMULA : VALUE_FORMULA))
                .putString(ARG_PREF_CLASS, (TextUtils.isEmpty(tipText) ? getFormulaTip() : tipText))
                .commit();
    }

    protected ModulePrefContext getModuleSectionType() {
        // A global context wins over an animation fragment, and anything else is CORE.
        if (VALUE_GLOBAL.equals(prefContext)) {
            return ModulePrefContext.GLOBAL;
        }
        if (fragment instanceof AnimationPrefFragment) {
            return ModulePrefContext.ANIMATION;
        }
        return ModulePrefContext.CORE;
    }

    @Nullable
    protected String getRenderModuleId() {
        // Null is returned when the row has no fragment, instead of failing.
        if (fragment != null) {
            return fragment.getRenderModuleId();
        }
        return null;
    }

    public final T setTitleWidth(int titleWidth) {
        // Any width of 0 or less hides the title column entirely rather than sizing it.
        if (titleWidth > 0) {
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            if (params != null) {
                params.width = titleWidth;
                titleView.setLayoutParams(params);
            }
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        return (T) this;
    }
}
