package org.lansaza.lib.editor.settings.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.y;

import b.h.a.d.a_2;
import b.h.b.a.b_2;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.Preference;
import org.lansaza.lib.editor.preference.PreferenceFactory;
import org.lansaza.lib.editor.preference.PreferenceItemFilter;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;

/**
 * Generic base class for preference items shown in a recycler list.
 *
 * Extend it defining the T object that extends {@link PreferenceItem} and X object
 * that extends {@link Preference}, then implement {@link #createPreference()}
 * returning the preference view of the item.
 *
 * @param <T> The preference item extending this class
 * @param <X> The preference class returned by the item
 */
public abstract class PreferenceItem<T extends PreferenceItem, X extends Preference> extends a_2<PreferenceItem, PreferenceItem.ViewHolder> implements b_2 {

    /**
     * The fragment supplies the context and the preference factory, and it is set as the state
     * listener at the end of every bind.
     */
    private final BaseRListPrefFragment fragment;
    private final String key;
    private y layoutManager;
    private boolean draggable = false;
    private boolean sortable = false;
    private boolean dense = false;
    private PreferenceItemFilter filter = null;
    private boolean fullWidth = false;
    private boolean readOnly = false;
    /**
     * Resource ids use 0 to mean unset, here and in iconResId.
     */
    private int summaryResId = 0;
    private String summary = null;
    private String hint = null;
    private int iconResId = 0;
    private b.h.c.d.a_2 icon = null;

    public PreferenceItem(BaseRListPrefFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    /**
     * Returns the XML layout id of this item
     * @return the Layout res id
     */
    @Override
    public final int b() {
        return R.layout.kw_preference_value;
    }

    /**
     * @param enabled
     * @return This object
     */
    public final T setDraggable(boolean enabled) {
        this.draggable = enabled;
        // The (T) cast is unchecked. Chaining returns the right type only when a subclass passes
        // itself as T, as ProgressPreferenceItem does.
        return (T) this;
    }

    @Override
    public final View e(RecyclerView.ViewHolder viewHolder) {
        // Holders of any other type have no drag view, so null is returned.
        if (viewHolder instanceof ViewHolder) {
            return ((ViewHolder)viewHolder).getPreference().getDragView();
        }
        return null;
    }

    @Override
    public final y f() {
        return layoutManager;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    protected final Context getContext() {
        return fragment.getContext();
    }

    protected final PreferenceFactory createFactory() {
        // Each call builds a new factory bound to the fragment, with null as its second argument.
        return new PreferenceFactory(this.fragment, null);
    }

    public final String getKey() {
        return key;
    }

    public final boolean hasIcon() { return icon != null || iconResId != 0; }

    public final boolean hasSummary() {
        // The summary setters clear each other, so at most one of these is set.
        return summaryResId != 0 || summary != null;
    }

    public final boolean matchesFilter() {
        // A null filter accepts every item.
        return this.filter == null || this.filter.accept(this);
    }

    public boolean isSortable() {
        return sortable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public final T setFullWidth() {
        this.fullWidth = true;
        return (T) this;
    }

    /**
     * Sets the read only state on this item
     * @return This object
     */
    public final T setReadOnly() {
        this.readOnly = true;
        return (T) this;
    }

    @Override
    public View b(Context context, ViewGroup viewGroup) {
        View view = createPreference();
        // Width -1 (MATCH_PARENT) fills the row, and height -2 (WRAP_CONTENT) follows the
        // preference content.
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return view;
    }

    /**
     * @param enabled
     * @return This object
     */
    public final T setSortable(boolean enabled) {
        this.sortable = enabled;
        return (T) this;
    }

    // Creates the preference view shown by this item
    public abstract X createPreference();

    @Override
    public final boolean e() {
        return dense;
    }

    @Override
    public final PreferenceItem.ViewHolder a(View view) {
        return new ViewHolder(view);
    }

    @Override
    public final void a(PreferenceItem.ViewHolder holder, List<Object> payloads) {
        Preference preference = holder.getPreference();
        // The listener stays detached while values are pushed in, so no change made during binding
        // reaches the fragment. Both branches reattach it below.
        preference.setStateListener(null);

        super.a(holder, payloads);

        // A "value_changed" payload only invalidates the preference. Key, summary, icon and dense
        // state are not re-applied; they are left from an earlier full bind of this holder.
        if (payloads.contains("value_changed")) {
            preference.invalidate();
        } else {

            preference.setReadOnly(readOnly);
            // The value stays disabled whenever the item is read only, whatever d() returns.
            preference.setValueEnabled(!readOnly && d());
            preference.setKey(key);
            preference.setHint(hint);
            if (summaryResId != 0)
                preference.setSummaryRes(summaryResId);
            if (summary != null) {
                preference.setSummary(summary);
            }
            // Icon and icon res do not exclude each other. When both are set, setIconRes runs
            // last.
            if (icon != null) {
                preference.setIcon(icon);
            }
            if (iconResId != 0) {
                preference.setIconRes(iconResId);
            }

            preference.setDense(dense);
            if (dense)  {
                b.h.b.b.b_2.a(holder, this);
            }

            // The subclass hook runs after the common values, so it can override any of them.
            onBindPreference(holder, payloads);
        }

        // Reattached after either branch, so a bound preference always reports to the fragment.
        preference.setStateListener(this.fragment);
    }

    /**
     * @param compact
     * @return This instance
     */
    public final T setDense(boolean compact) {
        this.dense = compact;
        return (T) this;
    }

    /**
     * Sets the summary from a string resource
     * @param summaryResId
     * @return This object
     */
    public final T setSummaryRes(int summaryResId) {
        // setSummaryRes and setSummary clear each other, so the last call wins.
        this.summary = null;
        this.summaryResId = summaryResId;
        return (T) this;
    }

    @Override
    public void c(PreferenceItem.ViewHolder holder) {
        Preference preference = holder.getPreference();
        // Detach the listener so a recycled view stops reporting to the fragment.
        if (preference != null)
            preference.setStateListener(null);
        super.c(holder);
    }

    /**
     * @param layoutManager A {@link y}
     * @return This object
     */
    public final T setLayoutManager(y layoutManager) {
        this.layoutManager = layoutManager;
        return (T) this;
    }

    /**
     * Override the summary with a fixed string
     * @param summary the string to be used
     * @return This object
     */
    public final T setSummary(String summary) {
        this.summaryResId = 0;
        this.summary = summary;
        return (T) this;
    }

    /**
     * Override the default preference icon
     * @param icon The icon
     * @return This object
     */
    public final T setIcon(b.h.c.d.a_2 icon) {
        this.icon = icon;
        return (T) this;
    }

    /**
     * Override the default preference icon using given resId
     * @param iconResId the resId
     * @return This object
     */
    public final T setIconRes(int iconResId) {
        this.iconResId = iconResId;
        return (T) this;
    }

    /**
     * Binds the item with a filter
     * @param filter the filter to apply
     * @return The generic object T, cast from 'this'
     */
    public final T setFilter(PreferenceItemFilter filter) {
        this.filter = filter;
        return (T) this;
    }

    // Binds type specific values, invoked after the common values have been set
    protected void onBindPreference(final ViewHolder holder, List<Object> payloads) {
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }

        protected Preference getPreference() {
            // This cast holds because b(Context, ViewGroup) uses the preference itself as the item
            // view. A holder built on any other view would throw ClassCastException here.
            return (Preference) itemView;
        }

    }

}
