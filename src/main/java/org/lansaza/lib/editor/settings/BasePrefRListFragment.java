/*
 * Shows a render module's preferences in a vertically scrolling, multi-select RecyclerView backed
 * by a FastItemAdapter, with a key-to-item map kept beside it for lookups by preference key.
 * invalidatePrefsList rebuilds both from the subclass's getPrefsList, and onDataChange refreshes
 * single rows when a module value changes. Checking rows through the PreferenceStateListener
 * callbacks opens a contextual action bar. Overridable supports* hooks decide which of its entries
 * are shown, and overridable on* hooks handle the chosen action. For delete and move, the hook
 * runs first and then the list itself is updated, so subclasses only change the underlying data.
 */
package org.lansaza.lib.editor.settings;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.atermenji.android.iconicdroid.icon.AndroidIcons;
import com.atermenji.android.iconicdroid.icon.MaterialIcons;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.events.PresetLoadedEvent;
import org.lansaza.lib.editor.preference.Preference;
import org.lansaza.lib.editor.preference.PreferenceStateListener;
import org.lansaza.lib.editor.settings.items.PreferenceItem;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * Implementation of BasePrefFragment which displays the list of preferences using a
 * RecyclerView.
 * <p>
 * It enables to rearrange preferences and deleting them as well as copying them.
 */
public abstract class BasePrefRListFragment extends BasePrefFragment implements ItemTouchCallback, PreferenceStateListener {

    private static final String TAG = KLog.makeLogTag(BasePrefRListFragment.class);

    /**
     * Holds the displayed rows; multi-select and the visibility filter are configured on it in
     * onViewCreated.
     */
    private final FastItemAdapter<PreferenceItem> itemAdapter = new FastItemAdapter<>();
    /**
     * Lets the action-bar handlers and data-change callbacks find a row by its preference key.
     * Compound updates such as clear-and-refill or removal run inside blocks synchronized on this
     * map.
     */
    private final ConcurrentHashMap<String, PreferenceItem> itemsByKey = new ConcurrentHashMap<>();

    /**
     * Returns true for rows whose item is not visible, and the adapter filter hides those rows.
     * The constraint text is ignored, so any filter call, whatever its string, just re-applies
     * each item's visibility.
     */
    private final IItemAdapter.Predicate<PreferenceItem> filterPredicate = new IItemAdapter.Predicate() {
        @Override
        public boolean filter(IItem item, CharSequence constraint) {
            return isHiddenItem((PreferenceItem) item, constraint);
        }

        public boolean isHiddenItem(PreferenceItem item, CharSequence constraint) {
            return !item.isVisible();
        }
    };

    private RecyclerView recyclerView;
    private ItemTouchHelper dragTouchHelper;
    private ActionMode actionMode;
    private TextView emptyHintView;

    /**
     * Reads the current selection on every callback instead of caching it, so menu state always
     * matches the checked rows.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu m) {
            // All nine entries are added once here; which of them show is decided in
            // onPrepareActionMode.
            MenuBuilder menu = new MenuBuilder(getEditorActivity(), m);

            menu.add(R.id.action_edit, R.string.action_edit, MaterialIcons.EDIT);
            menu.add(R.id.action_up, R.string.action_up, AndroidIcons.ARROW_UP);
            menu.add(R.id.action_down, R.string.action_down, AndroidIcons.ARROW_DOWN);
            menu.add(R.id.action_copy, R.string.action_copy, MaterialIcons.CONTENT_COPY);
            menu.add(R.id.action_lock, R.string.action_lock, MaterialIcons.LOCK);
            menu.add(R.id.action_global, R.string.action_global, AndroidIcons.GLOBE);
            menu.add(R.id.action_formula, R.string.action_formula, AndroidIcons.CALCULATOR);
            menu.add(R.id.action_delete, R.string.action_delete, MaterialIcons.DELETE);
            menu.add(R.id.action_play, R.string.action_play, MaterialIcons.PLAY_CIRCLE_FILL);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The global and formula actions need every selected item to support them. For
            // example, with three selected items where one lacks formula support, formulas ends
            // false and that action is hidden. An empty selection leaves both flags true.
            String[] keys = getSelectedKeys();
            boolean globals = true;
            boolean formulas = true;
            for (String key : keys) {
                // Assumes every selected key is registered in the map.
                PreferenceItem item = itemsByKey.get(key);
                globals = globals && item.supportsGlobals();
                formulas = formulas && item.supportsFormulas();
            }

            // Finds and toggles given menu items
            menu.findItem(R.id.action_global).setVisible(supportsGlobals() && globals);
            menu.findItem(R.id.action_formula).setVisible(supportsFormulas() && formulas);
            menu.findItem(R.id.action_delete).setVisible(supportsDelete());
            menu.findItem(R.id.action_copy).setVisible(supportsCopy());
            menu.findItem(R.id.action_play).setVisible(supportsPlay(keys));
            menu.findItem(R.id.action_up).setVisible(supportsMove(keys, -1));
            menu.findItem(R.id.action_down).setVisible(supportsMove(keys, 1));
            menu.findItem(R.id.action_edit).setVisible(supportsEdit(keys));
            menu.findItem(R.id.action_lock).setVisible(supportsLock());

            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            String[] keys = getSelectedKeys();

            // Lock, global and formula share one loop, and switchToggle receives a distinct code
            // per action. Each selected key is toggled on its own, and the adapter is refreshed
            // after each one.
            if (item.getItemId() == R.id.action_lock || item.getItemId() == R.id.action_global
                    || item.getItemId() == R.id.action_formula) {
                for (String key : keys) {
                    PreferenceItem prefItem = itemsByKey.get(key);
                    if (item.getItemId() == R.id.action_lock) {
                        switchToggle(prefItem.getKey(), 1);
                    } else if (item.getItemId() == R.id.action_global) {
                        switchToggle(prefItem.getKey(), 100);
                    } else if (item.getItemId() == R.id.action_formula) {
                        switchToggle(prefItem.getKey(), 10);
                    }
                    itemAdapter.notifyAdapterDataSetChanged();
                }
            } else if (item.getItemId() == R.id.action_delete) {
                onPrefDeleted(keys);
                // Each row's position is looked up just before its removal, so positions shifted
                // by earlier removals are respected. The map entry is dropped only after the row
                // is gone.
                synchronized (itemsByKey) {
                    for (String key : keys) {
                        itemAdapter.remove(itemAdapter.getAdapterPosition(itemsByKey.get(key)));
                        itemsByKey.remove(key);
                        updateEmptyState();
                    }
                }
            } else if (item.getItemId() == R.id.action_up) {
                // Up and down return early without finishing the mode, so the selection stays
                // active for repeated moves.
                move(keys, -1);
                return true;
            } else if (item.getItemId() == R.id.action_down) {
                move(keys, 1);
                return true;
            } else if (item.getItemId() == R.id.action_edit) {
                // Edit acts only on the first selected key; supportsEdit controls whether the
                // action is offered at all.
                onEdit(keys[0]);
            } else if (item.getItemId() == R.id.action_play) {
                onPlay(keys);
            } else if (item.getItemId() == R.id.action_copy) {
                onCopy(keys);
                // After copying, the activity's options menu is rebuilt.
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }

            // Reached by every action except up and down.
            mode.finish(); // Action picked, so close the CAB
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and the reference lets the next check start a fresh action
            // mode.
            itemAdapter.deselect();
            actionMode = null;
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is inflated when there is no container to attach it to.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.kw_preflist_recyclelist, container, false);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyHintView = (TextView) view.findViewById(R.id.empty_hint);
        emptyHintView.setText(getEmptyTextResId());

        recyclerView = (RecyclerView) view.findViewById(R.id.preferences);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // The drag helper is always created because registerItem hands it to every item, but it
        // only receives touches when supportsDrag allows attaching it.
        SimpleDragCallback simpleDragCallback = new SimpleDragCallback(this);
        dragTouchHelper = new ItemTouchHelper(simpleDragCallback);

        if (supportsDrag()) {
            dragTouchHelper.attachToRecyclerView(recyclerView);
        }

        itemAdapter.withMultiSelect(true);
        itemAdapter.withFilterPredicate(filterPredicate);
        recyclerView.setAdapter(itemAdapter);
        // Runs after the adapter is attached, because invalidatePrefsList uses recyclerView and
        // the hint view set above.
        invalidatePrefsList(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying both the adapter and the map lets a recreated view rebuild the list from
        // scratch.
        itemAdapter.clear();
        itemsByKey.clear();
        actionMode = null;
    }

    @Override
    public void onPresetLoaded(PresetLoadedEvent event) {
        super.onPresetLoaded(event);
        // A newly loaded preset replaces the whole list.
        invalidatePrefsList(true);
    }

    @Override
    public void onPreferenceClick(Preference preference) {
        // A plain click on any preference ends selection mode.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public void onPreferenceCheckStateChanged(Preference preference, boolean state) {
        // Relies on the preference's tag holding its PreferenceItem.
        PreferenceItem item = (PreferenceItem) preference.getTag();
        if (state) {
            itemAdapter.select(itemAdapter.getAdapterPosition(item));
        } else {
            itemAdapter.deselect(itemAdapter.getAdapterPosition(item));
        }
        // The mode finishes when the last row is deselected. On the first selection it is started,
        // and on later changes it is invalidated, so onPrepareActionMode re-evaluates the actions
        // for the new selection.
        if (actionMode != null && itemAdapter.getSelections().size() == 0) {
            actionMode.finish();
        } else if (itemAdapter.getSelections().size() > 0) {
            if (actionMode == null) {
                actionMode = getEditorActivity().startSupportActionMode(actionModeCallback);
            }
            actionMode.invalidate();
        }
        itemAdapter.notifyAdapterDataSetChanged();
    }

    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition) {
        // A drag only reorders adapter rows and calls no hook, unlike move.
        itemAdapter.move(oldPosition, newPosition);
        return true;
    }

    @Override
    public final void onDataChange(RenderModule module, String key) {
        // Ignores changes from other render modules. When a default prefix is set, it also ignores
        // keys outside that prefix: with prefix "foo_", the key "bar_x" is dropped.
        if (getRenderModule() == null || !getRenderModule().equals(module)) {
            return;
        }
        if (getDefaultPrefix() != null && !StringUtils.startsWith(key, getDefaultPrefix())) {
            return;
        }

        // The hook runs for each accepted key even when no row shows that key.
        onPrefChanged(key);

        PreferenceItem item = itemsByKey.get(key);
        if (item != null) {
            itemAdapter.notifyItemChanged(itemAdapter.getAdapterPosition(item));
            if (item.doesInvalidateAdapterFilterOnChange()) {
                // Re-filters so that any row visibility that depends on this value is reapplied.
                itemAdapter.filter(key);
            }
        }
    }

    /**
     * Called for each accepted data change before the matching row is redrawn; does nothing by
     * default.
     */
    protected void onPrefChanged(@NonNull String key) {
    }

    /**
     * A null prefix means keys are not filtered by prefix.
     */
    @Nullable
    protected String getDefaultPrefix() {
        return null;
    }

    @StringRes
    protected int getEmptyTextResId() {
        return R.string.list_empty_hint_generic;
    }

    /**
     * Called only while a render module is set; the returned items become the list rows.
     */
    protected abstract List<PreferenceItem> getPrefsList();

    protected final int getItemCount() {
        return itemAdapter.getAdapterItemCount();
    }

    /**
     * The item is registered before it is added, so its listener and drag settings are in place
     * when its row binds. The list then scrolls to the new last row.
     */
    protected final void add(@NonNull PreferenceItem item) {
        synchronized (itemsByKey) {
            registerItem(item);
        }
        itemAdapter.add(item);
        updateEmptyState();
        recyclerView.scrollToPosition(itemAdapter.getItemCount() - 1);
    }

    /**
     * Redraws every row without rebuilding the list or the map.
     */
    protected final void invalidatePrefsData() {
        itemAdapter.notifyAdapterDataSetChanged();
    }

    /**
     * Even when this is true, the global action also requires every selected item to support
     * globals.
     */
    protected boolean supportsGlobals() {
        return true;
    }

    protected boolean supportsFormulas() {
        return true;
    }

    protected boolean supportsDrag() {
        return false;
    }

    /**
     * Receives the selected keys, so a subclass can decide per selection.
     */
    protected boolean supportsPlay(@NonNull String[] keys) {
        return false;
    }

    protected boolean supportsDelete() {
        return false;
    }

    protected boolean supportsCopy() {
        return true;
    }


    protected boolean supportsLock() {
        return true;
    }

    protected boolean supportsEdit(@NonNull String[] keys) {
        return false;
    }

    /**
     * The direction is -1 for up and 1 for down, matching the values passed to move.
     */
    protected boolean supportsMove(@NonNull String[] keys, int direction) {
        return false;
    }

    protected void onSelectionChanged(@NonNull String[] keys) {
    }

    /**
     * Called before the rows are removed, while the keys are still in the map.
     */
    protected void onPrefDeleted(String[] key) {
    }

    /**
     * Called before the adapter rows are moved.
     */
    protected void onMove(@NonNull String[] keys, int direction) {
    }

    protected void onPlay(@NonNull String[] keys) {
    }

    protected void onEdit(String key) {
    }

    /**
     * Copies the selected keys of the current render module through ClipManager and confirms with
     * a snackbar. A ClipException is logged and shown to the user instead.
     */
    protected void onCopy(String[] keys) {
        try {
            ClipManager.create(getActivity())
                    .copy(getRenderModule(), keys);
            KEditorEnv.showSnackBar(getActivity(), R.string.action_copied);
        } catch (ClipManager.ClipException e) {
            KLog.e(TAG, "Unable to create ClipBoard", e);
            KEditorEnv.showSnackBar(getActivity(), e);
        }
    }

    /**
     * Without a render module, the list and map are emptied. Passing animate as false turns change
     * animations off only for the duration of the set call.
     */
    protected final void invalidatePrefsList(boolean animate) {
        List<PreferenceItem> items = getRenderModule() != null ?
                getPrefsList() : new ArrayList<PreferenceItem>();
        synchronized (itemsByKey) {
            itemsByKey.clear();
            for (PreferenceItem item : items) {
                registerItem(item);
            }
        }
        // The scroll offset is saved here and restored after the adapter contents are replaced.
        int previousScroll = recyclerView.getScrollY();
        if (!animate) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        itemAdapter.set(items);
        // The constraint string is ignored by the predicate; this call only applies item
        // visibility to the new rows.
        itemAdapter.filter("invalidate");
        if (!animate) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
        }
        updateEmptyState();
        recyclerView.setScrollY(previousScroll);
    }

    /**
     * Each item gets the drag helper, the draggable flag and this listener. An item with a
     * duplicate key replaces the earlier one in the map.
     */
    private void registerItem(PreferenceItem item) {
        item.withTouchHelper(dragTouchHelper);
        item.withIsDraggable(supportsDrag());
        item.withPreferenceStateListener(this);
        itemsByKey.put(item.getKey(), item);
    }

    /**
     * Null entries in the adapter's selection are skipped.
     */
    private String[] getSelectedKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (PreferenceItem item : itemAdapter.getSelectedItems()) {
            if (item != null) {
                keys.add(item.getKey());
            }
        }
        return keys.toArray(new String[keys.size()]);
    }

    /**
     * Positions are moved in an order that keeps a selected block intact. For up they go in
     * ascending order; for down they are reversed. For example, selections {2,3} moving down give
     * [3,2], so 3 goes to 4 and then 2 goes to 3. A move that would leave the bounds is skipped,
     * so row 0 moving up stays in place.
     */
    protected void move(@NonNull String[] keys, int direction) {
        onMove(keys, direction);
        Integer[] selectedItems = itemAdapter.getSelections().toArray(
                new Integer[itemAdapter.getSelections().size()]);
        Arrays.sort(selectedItems);
        if (direction > 0) {
            ArrayUtils.reverse(selectedItems);
        }
        for (int selected : selectedItems) {
            if (selected + direction >= 0 && selected + direction < itemAdapter.getItemCount()) {
                itemAdapter.move(selected, selected + direction);
            }
        }
    }

    private void updateEmptyState() {
        // Exactly one of the list and the empty hint is visible at a time.
        recyclerView.setVisibility(itemAdapter.getAdapterItemCount() > 0 ? View.VISIBLE : View.GONE);
        emptyHintView.setVisibility(itemAdapter.getAdapterItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

}
