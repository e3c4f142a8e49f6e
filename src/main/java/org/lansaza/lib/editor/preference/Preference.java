/*
 * Base view for one editor setting, bound to a key in a BasePrefFragment that holds the values and
 * per-key flags. The constructor inflates the shared row layout and places the subclass value view
 * from createView inside its content frame. invalidate reads the read-only, formula and global
 * flags, switches between the value content and a summary row, and refreshes the checkbox. onClick
 * then sends a tap to the global editor, the formula editor or the subclass handleAction, and
 * ignores it when the key is read-only. Fluent setters return the subclass type T for chaining.
 */
package org.lansaza.lib.editor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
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

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.EnumSet;

import k.a.a.b.g_2;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.BaseFragmentBuilder;
import org.lansaza.lib.editor.BaseModuleFragment;
import org.lansaza.lib.editor.expression.EditorFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.utils.ThemeUtils;

public abstract class Preference<T> extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = KLog.makeLogTag(Preference.class);

    private final BasePrefFragment fragment;
    private TextView textView;
    private TextView titleView;
    private TextView globalNameView;
    private ImageView iconView;
    private CheckBox checkBox;
    private ImageView dragView;
    private ImageView lockedView;
    private ImageView globalView;
    private ImageView formulaView;
    private String title = "";
    /**
     * Optional and may stay null; it is told about clicks and checkbox changes.
     */
    private    PreferenceStateListener stateListener;
    private boolean dragVisible = false;
    private String key;
    /**
     * Passed to opened editors; the value "global" makes the formula editor receive
     * "global_formula".
     */
    private String prefContext = "normal";
    private String prefClass;
    /**
     * Flags seen by the last invalidate. They start false, so a first call with no flags leaves
     * the layout defaults alone. onClick reads these cached values instead of asking the fragment
     * again.
     */
    private boolean lastFlagOne = false;
    private boolean lastFlagTen = false;
    private boolean lastFlagHundred = false;
    private boolean checkboxHidden = false;

    protected Preference(BasePrefFragment fragment, String key) {
        super(fragment.getEditorContext());
        this.fragment = fragment;
        this.key = key;
        LayoutInflater.from(getContext()).inflate(R.layout.kw_preference, this, true);
        FrameLayout contentView = findViewById(R.id.content);
        // This runs inside the constructor before subclass field initialisers, so createView
        // overrides must not rely on subclass fields.
        View valueView = createView(getContext());
        contentView.addView(valueView);
        dragView = findViewById(R.id.drag);
        iconView = findViewById(R.id.icon);
        lockedView = findViewById(R.id.locked);
        globalView = findViewById(R.id.global);
        globalNameView = findViewById(R.id.globalname);
        formulaView = findViewById(R.id.formula);
        titleView = findViewById(R.id.title);
        textView = findViewById(R.id.text);
        checkBox = findViewById(R.id.checkbox);

        formulaView.setImageDrawable(ThemeUtils.instance.createIcon(CommunityMaterial.Icon.cmd_calculator, getContext()));
        globalView.setImageDrawable(ThemeUtils.instance.createIcon(CommunityMaterial.Icon.cmd_earth, getContext()));
        lockedView.setImageDrawable(ThemeUtils.instance.createIcon(CommunityMaterial.Icon.cmd_lock, getContext()));
        dragView.setImageDrawable(ThemeUtils.instance.createIcon(CommunityMaterial.Icon.cmd_drag_vertical, getContext()));

        findViewById(R.id.summary).setOnClickListener(this);

        // The value view may come from the subclass layout. Its gravity is reset only when it
        // differs from getValueGravity, which avoids a needless relayout.
        View v = findViewById(R.id.value);
        if (v != null) {
            v.setOnClickListener(this);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)lp;
                if (flp.gravity != getValueGravity()) {
                    flp.gravity = getValueGravity();
                    v.setLayoutParams(flp);
                    v.forceLayout();
                }
            }
        }

    }

    /**
     * The flags and shown value depend on the key, hence the refresh.
     */
    public final T setKey(String key) {
        this.key = key;
        invalidate();
        // The unchecked cast assumes each subclass passes itself as T, as FontListPreference and
        // GlobalsListPreference do.
        return (T)this;
    }


    public final T setTitle(String title) {
        this.title = title;
        titleView.setText(this.title);
        return (T)this;
    }

    public final T setTitleResId(int resTitle) {
        this.title = getResources().getString(resTitle);
        titleView.setText(this.title);
        return (T)this;
    }

    /**
     * A width of zero or less hides the title entirely instead of sizing it.
     */
    public final T setTitleWidth(int width) {
        if (width > 0) {
            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            if (lp != null) {
                lp.width = width;
                titleView.setLayoutParams(lp);
            }
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        return (T)this;
    }

    public final View getDragView() {
        return dragView;
    }

    /**
     * With no key, 0 is returned without asking the fragment.
     */
    protected float getFloatValue() {
        if (key != null) {
            return fragment.getFloatValue(key);
        }
        return 0;
    }

    /**
     * The tip names the concrete subclass, for example "FontListPreference", after the
     * formula-return label.
     */
    protected String getFormulaTip() {
        Resources res = getContext().getResources();
        return String.format("%s: %s", res.getString(R.string.editor_text_formula_return), getClass().getSimpleName());
    }

    public final KContext getKContext() {
        return fragment.getKContext();
    }

    public final String getKey() {
        return key;
    }

    /**
     * With no key, an empty string is returned.
     */
    protected final String getStringValue() {
        if (key != null) {
            return fragment.getStringValue(key);
        }
        return "";
    }

    protected String getTitle() {
        return title;
    }

    /**
     * Subclasses set their own value text and then call this, so the summary and checkbox state
     * are always refreshed last.
     */
    @Override
    public void invalidate() {
        dragView.setVisibility(dragVisible ? VISIBLE : GONE);
        // FLAG ONE: Read only
        boolean flagOne = fragment.hasFlag(key, 1);
        // Flag 10 marks a formula, flag 100 a global
        boolean flagTen = fragment.hasFlag(key, 10);
        boolean flagHundred = fragment.hasFlag(key, 100);

        boolean anyFlagActive = flagOne || flagTen || flagHundred;

        // Row visibility changes only when a flag differs from the cached one. For example, going
        // from no flags to formula shows the summary and calculator icon and hides the content.
        if (lastFlagOne != flagOne
                || lastFlagTen != flagTen
                || lastFlagHundred != flagHundred) {
            findViewById(R.id.summary).setVisibility(anyFlagActive ? VISIBLE : GONE);
            findViewById(R.id.content).setVisibility(anyFlagActive ? GONE : VISIBLE);
            lockedView.setVisibility(flagOne ? VISIBLE : GONE);
            formulaView.setVisibility(flagTen ? VISIBLE : GONE);
            globalView.setVisibility(flagHundred ? VISIBLE : GONE);
            globalNameView.setVisibility(flagHundred ? VISIBLE : GONE);
            lastFlagOne = flagOne;
            lastFlagTen = flagTen;
            lastFlagHundred = flagHundred;
        }

        // The summary row reuses the subclass display value, so a flagged key still shows its
        // value text.
        if (anyFlagActive && textView != null) {
            textView.setText(getDisplayValue());
        }
        if (flagHundred) {
            globalNameView.setText(fragment.getGlobalName(key));
        }
        // A long press can only check an enabled, unchecked box. Once it is checked, the checked
        // listener re-runs this and removes the long-click handler.
        if (!checkboxHidden) {
            checkBox.setOnCheckedChangeListener(checkedListener);
            setOnLongClickListener(checkBox != null && checkBox.isEnabled() && !checkBox.isChecked() ? this : null);
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setOnCheckedChangeListener(null);
            setOnLongClickListener(null);
            checkBox.setVisibility(INVISIBLE);
        }
        super.invalidate();
    }

    @Override
    public final void onClick(View v) {
        // Read-only keys swallow taps before the listener is told.
        if (lastFlagOne) {
            return;
        }
        KLog.debug(TAG, "On Click: %s", v.toString());
        if (stateListener != null) {
            stateListener.onPreferenceClick(this);
        }

        // A global binding wins over a formula when both flags are set.
        if (lastFlagHundred) {
            showDefaultEditor();
        } else if (lastFlagTen) {
            showFormulaEditor();
        } else {
            // The clicked view's id is passed on, so subclasses with several controls can tell
            // them apart.
            handleAction(v.getId());
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        if (checkBox != null) {
            checkBox.toggle();
        }
        // Always consumes the long press so no normal click follows.
        return true;
    }

    public final void setPrefContext(String context) {
        this.prefContext = context;
    }

    /**
     * Refreshes only when the fragment reports the write succeeded; a missing key writes nothing.
     */
    protected final void setValue(Object value) {
        if (key != null && fragment.setValue(key, value)) {
            invalidate();
        }
    }

    protected abstract void handleAction(int action);

    protected abstract CharSequence getDisplayValue();

    public final T setStateListener(PreferenceStateListener listener) {
        this.stateListener = listener;
        return (T)this;
    }

    public final T setIcon(a_2 icon) {
        iconView.setImageDrawable(ThemeUtils.instance.createIcon(icon, getContext()));
        return (T)this;
    }

    public final T setDragVisible(boolean visible) {
        this.dragVisible = visible;
        invalidate();
        return (T)this;
    }

    public final T setPrefClassResId(int resId) {
        this.prefClass = getResources().getString(resId);
        return (T)this;
    }

    public final T setDescription(String description) {
        findViewById(R.id.description).setVisibility(g_2.a(description) ? View.GONE : View.VISIBLE);
        ((TextView)findViewById(R.id.description)).setText(description);
        return (T)this;
    }

    /**
     * Hiding makes the box INVISIBLE, keeping its space, and also drops the long-click toggle.
     */
    public final T setCheckboxHidden(boolean checkboxHidden) {
        this.checkboxHidden = checkboxHidden;
        invalidate();
        return (T)this;
    }

    /**
     * With no key this returns null, not an empty set.
     */
    protected <V extends Enum<V>> EnumSet<V> getEnumSet(Class<V> clazz) {
        if (key != null) {
            return fragment.getEnumSet(clazz, key);
        }
        return null;
    }

    /**
     * The listener is detached during the change, so setting it here does not notify
     * stateListener; invalidate still runs once.
     */
    public final T setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(checkedListener);
            invalidate();
        }
        return (T)this;
    }

    /**
     * Unlike setValue, the choice is written straight to the fragment and the row refreshes
     * whatever the write returns. No matching globals gives a dialog with no items.
     */
    protected void showGlobalsDialog(GlobalType globalType) {
        final GlobalVar[] globalVarArray = getGlobalVars(globalType);
        String[] items = new String[globalVarArray.length];
        for (int i = 0; i < globalVarArray.length; i++) {
            items[i] = globalVarArray[i].getTitle();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(items, (dialog, which) -> {
                    fragment.setValue(key, globalVarArray[which].getKey());
                    invalidate();
                })
                .show();
    }

    protected final boolean isEditorRoot() {
        return fragment.isEditorRoot();
    }

    /**
     * Returns null when no key is set; otherwise the editor gets the key, context and, only if one
     * was set, the pref class.
     */
    protected BaseFragmentBuilder createFragmentBuilder(Class<? extends BaseModuleFragment> fragmentClass) {
        if (key != null) {
            BaseFragmentBuilder builder = fragment.createFragmentBuilder(fragmentClass)
                    .putString("org.lansaza.args.editor.PREF_KEY", key)
                    .putString("org.lansaza.args.editor.PREF_CONTEXT", prefContext);

            if (!TextUtils.isEmpty(this.prefClass)) {
                builder.putString("org.lansaza.args.editor.PREF_CLASS", prefClass);
            }
            return builder;
        }
        return null;
    }

    protected GlobalVar[] getGlobalVars(GlobalType type) {
        return fragment.getGlobals(type);
    }

    protected int getIntValue(int defVal) {
        if (key != null) {
            return fragment.getIntValue(key, defVal);
        }
        return defVal;
    }

    protected <V extends Enum<V>> V getEnumValue(Class<V> clazz) {
        if (key != null) {
            return fragment.getEnumValue(clazz, key);
        }
        return null;
    }

    protected View createView(Context context) {
        return inflate(context, R.layout.kw_preference_value, null);
    }

    /**
     * No-op by default; subclasses that accept globals override it.
     */
    protected void showDefaultEditor() {
    }

    /**
     * Overrides the context put by createFragmentBuilder, and falls back to the formula tip when
     * no pref class was set.
     */
    protected void showFormulaEditor() {
        createFragmentBuilder(EditorFragment.class)
                .enablePreview()
                .putString("org.lansaza.args.editor.PREF_CONTEXT", "global".equals(prefContext) ? "global_formula" : "formula")
                .putString("org.lansaza.args.editor.PREF_CLASS", TextUtils.isEmpty(prefClass) ? getFormulaTip() : prefClass)
                .show();
    }

    protected int getValueGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    /**
     * Disabled controls are dimmed to 30% alpha as well as disabled.
     */
    protected final void setButtonEnabled(int id, boolean enabled) {
        View v = findViewById(id);
        if (v != null) {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    protected final void setButtonIcon(int id, CommunityMaterial.Icon icon) {
        View v = findViewById(id);
        // Ids that are not ImageViews are silently ignored.
        if (v instanceof ImageView) {
            ((ImageView)v).setImageDrawable(ThemeUtils.instance.createIcon(icon, getContext()));
        }
    }

    /**
     * Tells the listener first, then refreshes so the long-click handler follows the new checked
     * state.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (stateListener != null) {
                stateListener.onPreferenceChecked(Preference.this, isChecked);
            }
            invalidate();
        }
    };

}
