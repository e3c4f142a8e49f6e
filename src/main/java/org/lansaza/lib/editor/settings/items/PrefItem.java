/*
 * Base for settings rows in a FastAdapter list. Each item holds a key, the owning fragment and
 * display options set through chained setters that return the subclass type T. Subclasses supply
 * the concrete view through createPrefView and a view type through getType. createView sizes that
 * view as a full-width row, and bindView copies the stored options onto the BasePreference before
 * calling the onBindPrefView hook. The fragment is cleared from the view while binding, set again
 * at the end, and cleared once more in unbindView.
 */
package org.lansaza.lib.editor.settings.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.AnyRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter_extensions.drag.IExtendedDraggable;
import com.mikepenz.fastadapter_extensions.utilities.DragDropUtil;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;

import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.PreferenceFactory;
import org.lansaza.lib.editor.preference.VisibilityRule;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;

/**
 * Base FastAdapter item for representing an arbitrary setting
 */
public abstract class PrefItem<T extends PrefItem, X extends BasePreference> extends AbstractItem<PrefItem, PrefItem.PrefViewHolder> implements IExtendedDraggable<T, PrefItem.PrefViewHolder, PrefItem> {

    /**
     * Marks a value-only change: bindView then just invalidates the view and skips title, summary,
     * icon and subclass settings.
     */
    public static final String PAYLOAD_VALUE_CHANGED = "value_changed";
    private final BaseRListPrefFragment fragment;
    private final String key;

    private boolean valueVisible = false;
    private boolean clickable = false;
    private boolean selected = false;
    private VisibilityRule visibilityRule = null;

    /**
     * Resource ids use 0 for unset; hasTitle, hasSummary and bindView all test against 0.
     */
    private @AnyRes int summaryResource = 0;
    private String summaryText = null;
    private String title = null;
    private @StringRes int titleResource = 0;

    private @AnyRes int iconResource = 0;
    private IIcon icon = null;

    private boolean singleLine = false;
    private boolean readOnly = false;
    private boolean draggable = false;
    private boolean keyDependent = false;

    private ItemTouchHelper itemTouchHelper;

    /**
     * getPrefView casts itemView to BasePreference, which holds because the view comes from
     * createView and so from createPrefView.
     */
    protected static class PrefViewHolder extends RecyclerView.ViewHolder {

        public PrefViewHolder(View v) {
            super(v);
        }

        protected BasePreference getPrefView() {
            return (BasePreference) itemView;
        }


    }

    /**
     * Both default to true and are only stored and read here.
     */
    private boolean globalAllowed = true;
    private boolean formulaAllowed = true;

    public PrefItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public View createView(Context ctx, @Nullable ViewGroup parent) {
        // The row's view comes from the subclass. MATCH_PARENT width and WRAP_CONTENT height make
        // the row span the list and size to its content.
        View preferenceView = createPrefView();
        preferenceView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return preferenceView;
    }

    protected final Context getContext() {
        return fragment.getContext();
    }

    @Override
    public final PrefViewHolder getViewHolder(@NonNull View v) {
        return new PrefViewHolder(v);
    }

    public final boolean hasIcon() {
        return icon != null;
    }

    public final boolean hasTitle() {
        return titleResource != 0 || title != null;
    }

    public final boolean hasSummary() {
        return summaryResource != 0 || summaryText != null;
    }

    /**
     * An item with no rule is always visible.
     */
    public final boolean isVisible() {
        return visibilityRule == null || visibilityRule.isVisible(this);
    }

    /**
     * Hook for subclasses, called only on a full bind and after the base fields are set, so a
     * subclass can add to or override them.
     */
    protected void onBindPrefView(PrefViewHolder holder, List<Object> list) {
    }

    @NonNull
    protected final PreferenceFactory createPrefBuilder() {
        // Each call builds a new factory for this item's fragment, with null as the second
        // argument.
        return new PreferenceFactory(fragment, null);
    }

    @Override
    public void unbindView(@NonNull PrefViewHolder holder) {
        // Clearing the fragment means a recycled view holds no fragment reference while it is
        // unused.
        BasePreference view = holder.getPrefView();
        if (view != null) {
            view.setFragment(null);
        }
        super.unbindView(holder);
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isValueVisible() {
        return valueVisible;
    }

    public final T setTitle(String title) {
        this.title = title;
        // The unchecked cast is correct only when the subclass names itself as T, as the item
        // classes here do.
        return (T) this;
    }

    /**
     * A non-zero title resource wins over the string title in bindView.
     */
    public final T setTitle(@StringRes int titleRes) {
        this.titleResource = titleRes;
        return (T) this;
    }

    /**
     * Passes the list filter while visible.
     */
    public final boolean isFiltered() {
        return isVisible();
    }

    /**
     * Other rows' visibility rules read this row's value: a change refilters the list.
     */
    public final T setRefreshOnChange() {
        this.keyDependent = true;
        return (T) this;
    }

    public boolean isKeyDependent() {
        return keyDependent;
    }

    public boolean isGlobalAllowed() {
        return globalAllowed;
    }

    public boolean isFormulaAllowed() {
        return formulaAllowed;
    }

    public final T setGlobalEnabled(boolean enabled) {
        this.globalAllowed = enabled;
        return (T) this;
    }

    public final T setFormulaEnabled(boolean enabled) {
        this.formulaAllowed = enabled;
        return (T) this;
    }

    public final T setVisibleIf(VisibilityRule visibilityRule) {
        this.visibilityRule = visibilityRule;
        return (T) this;
    }

    public final T setIconResource(@AnyRes int iconRes) {
        this.iconResource = iconRes;
        return (T) this;
    }

    public final T setIcon(IIcon icon) {
        this.icon = icon;
        return (T) this;
    }

    /**
     * This and setReadOnly only turn their flag on; neither can be turned off.
     */
    public final T setSingleLine() {
        this.singleLine = true;
        return (T) this;
    }

    @Override
    public final T withSetSelected(boolean selected) {
        this.selected = selected;
        return (T) this;
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public T withIsDraggable(boolean draggable) {
        this.draggable = draggable;
        return (T) this;
    }

    public final T setReadOnly() {
        this.readOnly = true;
        return (T) this;
    }

    public final T setClickable(boolean clickable) {
        this.clickable = clickable;
        return (T) this;
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    public final T setValueVisible(boolean valueVisible) {
        this.valueVisible = valueVisible;
        return (T) this;
    }

    /**
     * This setter and setSummaryText each clear the other, so at most one summary source is set
     * when bindView checks both.
     */
    public final T setSummaryResource(int resource) {
        this.summaryText = null;
        this.summaryResource = resource;
        return (T) this;
    }

    public final T setSummaryText(String text) {
        this.summaryResource = 0;
        this.summaryText = text;
        return (T) this;
    }

    @Override
    public final ItemTouchHelper getTouchHelper() {
        return itemTouchHelper;
    }

    @Override
    public final T withTouchHelper(ItemTouchHelper touchHelper) {
        this.itemTouchHelper = touchHelper;
        return (T) this;
    }

    @Override
    public final View getDragView(PrefViewHolder holder) {
        if (holder instanceof PrefViewHolder) {
            return ((PrefViewHolder) holder).getPrefView().getDragView();
        }
        return null;
    }

    @NonNull
    public abstract X createPrefView();

    public final String getKey() {
        return key;
    }

    @Override
    public final int getLayoutRes() {
        // Every subclass shares this one layout id.
        return org.lansaza.lib.R.layout.kw_preference_value;
    }

    @Override
    public final void bindView(@NonNull PrefViewHolder holder, @NonNull List<Object> payloads) {
        BasePreference view = holder.getPrefView();
        // Clearing the fragment first means the setters below run with no fragment attached.
        view.setFragment(null);

        super.bindView(holder, payloads);

        // A value-only rebind just invalidates the view and keeps everything applied on the last
        // full bind.
        if (payloads.contains(PAYLOAD_VALUE_CHANGED)) {
            view.invalidate();
        } else {
            view.setReadOnly(readOnly);
            // Editable only when not read-only and isEnabled() also allows it.
            view.setEditable(!readOnly && isEnabled());
            view.setKey(this.key);
            // If neither title is set, setTitle(null) is called, clearing any title left on a
            // recycled view.
            if (titleResource != 0) {
                view.setTitleRes(titleResource);
            } else {
                view.setTitle(title);
            }
            if (this.summaryResource != 0) {
                view.setSummaryResource(summaryResource);
            }
            if (this.summaryText != null) {
                view.setSummaryText(summaryText);
            }
            // Both icon forms can be set; the resource is applied after the IIcon.
            if (this.icon != null) {
                view.setIcon(icon);
            }
            if (this.iconResource != 0) {
                view.setIconRes(iconResource);
            }
            view.setItemSelected(selected);
            // The drag handle is bound only while the row is selected.
            if (selected) {
                DragDropUtil.bindDragHandle(holder, this);
            }
            onBindPrefView(holder, payloads);
        }
        // Attach the fragment again once binding is done; its list hears the row's selection
        view.setFragment(fragment);
        // Both branches end here, so fragment and listener are attached after every bind.
        view.setListener(fragment);
    }

    public boolean isSingleLine() {
        return singleLine;
    }
}
