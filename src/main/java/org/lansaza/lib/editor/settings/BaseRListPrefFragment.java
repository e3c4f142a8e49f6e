package org.lansaza.lib.editor.settings;

import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.ISelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import adapters.ItemListAdapter;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.editor.EditorPresetState;
import org.lansaza.lib.editor.preference.SelectionListener;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.MenuBuilder;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.PermissionUtils;

/**
 * Generic abstract class for handling preference lists.
 *
 * This class is to be used to display a list of preference that can be selected, reordered and removed
 * by the user. It handles all the logic except from actually removing and adding them.
 *
 * General implementation.
 * To implement this class you have to declare a new class that extends this one, and implement the
 * {@link #createItems()} method. This method is called every time the list is to be populated.
 * Anyway, you can call {@link #refreshItems(boolean)} any time you need to refresh the list items.
 *
 * On top of this implementation you can handle:
 * - {@link #onBeforeMove(String[], int)} and {@link #onItemMoveCompleted(int, int)} to track when the
 *   user is reordering items in the preference list.
 * - {@link #onDeleteItems(String[])} to track when user is removing items from preferences list.
 * - {@link #onSelectionUpdated(String[])} to track when user is selecting items.
 * - {@link #onCreateActionMenu(MenuBuilder)} to create menu actions associated to the item selected.
 *   Global, Formula and Lock toggles are handled as built in features.
 * - {@link #onPlayItems(String[])} to look for PLAY button clicks
 * - {@link #onEditItem(String)} to look for EDIT button clicks
 * - {@link #onPresetLoaded(EditorPresetState)} to trigger a reload after a preset is loaded
 * - {@link #getKeyFilter()} to be notified only for keys matching a specific filter
 * - {@link #onRenderValueChanged(String)} to process a preference value that has changed
 *
 * On the UI side:
 * - Enable/disable commonly used actions like {@link #canMove(String[], int)},
 *   {@link #canDelete()}, {@link #canEdit(String[])} or {@link #canPlay(String[])}
 * - Add custom actions to the action menu by listening to {@link #onCreateActionMenu(MenuBuilder)}
 *   and {@link #onActionSelected(int, String[])}
 * - Add custom items to the action menu by listening to {@link #onCreateActionMenu(MenuBuilder)}
 *   and integrate them with {@link #onPrepareMenuItems(Menu, String[])}
 * - Disable/enable global, formula or lock button by overriding {@link #supportsGlobal()},
 *   {@link #supportsLock()} and {@link #supportsFormula()}.
 */
public abstract class BaseRListPrefFragment extends BasePrefFragment
        implements SelectionListener, ItemTouchCallback, ISelectionListener<PrefItem>,
        ClipboardManager.OnPrimaryClipChangedListener {

    private final static String LOG_TAG = AppLogger.tagFor(BaseRListPrefFragment.class);

    // Action mode instance
    private ActionMode actionMode;
    // The UI list to be used to show the variables items
    private RecyclerView recyclerView;
    // The adapter holding the variables items
    private ItemListAdapter<PrefItem> adapter = null;
    // The hashmap to index items by key
    private final ConcurrentHashMap<String, PrefItem> itemsByKey = new ConcurrentHashMap<>();
    // The drag & drop helper for the list
    private ItemTouchHelper touchHelper;
    // The callback associated to ActionMode
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuBuilder builder = new MenuBuilder(getEditorActivity(), menu);
            builder.addIconItem(
                    R.id.action_edit,
                    R.string.action_edit,
                    CommunityMaterial.Icon.cmd_pencil
            );
            builder.addIconItem(
                    R.id.action_up,
                    R.string.action_up,
                    CommunityMaterial.Icon.cmd_arrow_up_bold
            );
            builder.addIconItem(
                    R.id.action_down,
                    R.string.action_down,
                    CommunityMaterial.Icon.cmd_arrow_down_bold
            );
            builder.addIconItem(
                    R.id.action_copy,
                    R.string.action_copy,
                    CommunityMaterial.Icon.cmd_content_copy
            );
            builder.addIconItem(
                    R.id.action_lock,
                    R.string.action_lock,
                    CommunityMaterial.Icon.cmd_lock
            );
            builder.addIconItem(
                    R.id.action_global,
                    R.string.action_global,
                    CommunityMaterial.Icon.cmd_earth
            );
            builder.addIconItem(
                    R.id.action_formula,
                    R.string.action_formula,
                    CommunityMaterial.Icon.cmd_calculator
            );
            builder.addIconItem(
                    R.id.action_delete,
                    R.string.action_delete,
                    CommunityMaterial.Icon.cmd_delete
            );
            builder.addIconItem(
                    R.id.action_play,
                    R.string.action_play,
                    CommunityMaterial.Icon.cmd_play_circle
            );
            builder.addIconItemWithAction(
                    R.id.action_cut,
                    R.string.action_cut,
                    CommunityMaterial.Icon.cmd_content_cut,
                    1
            );
            onCreateActionMenu(builder);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            String[] selected = collectSelectedKeys();
            if (item.getItemId() == R.id.action_lock
                    || item.getItemId() == R.id.action_global
                    || item.getItemId() == R.id.action_formula) {
                for (String key : selected) {
                    PrefItem itemHolder = findItem(key);
                    if (itemHolder != null) {
                        if (item.getItemId() == R.id.action_lock) {
                            // The toggle values 1, 100 and 10 for lock, global and formula must
                            // match the ones tested in onPrepareActionMode, or menu visibility
                            // will disagree with the stored state.
                            flipToggle(itemHolder.getKey(), RenderModule.TOGGLE_LOCKED);
                        } else if (item.getItemId() == R.id.action_global) {
                            flipToggle(itemHolder.getKey(), RenderModule.TOGGLE_GLOBAL);
                        } else if (item.getItemId() == R.id.action_formula) {
                            flipToggle(itemHolder.getKey(), RenderModule.TOGGLE_FORMULA);
                        }
                        adapter.notifyAdapterDataSetChanged();
                    }
                }
            } else if (item.getItemId() == R.id.action_delete) {
                // Subclasses receive the keys before the rows leave the list, so they can still
                // look items up with findItem.
                onDeleteItems(selected);
                // The lock keeps the removals in the map consistent with addItem and refreshItems,
                // which also run under it.
                synchronized (itemsByKey) {
                    for (String key : selected) {
                        PrefItem holder = findItem(key);
                        if (holder != null) {
                            // The position is resolved separately for each key because every
                            // removal shifts the rows that follow it.
                            adapter.remove(adapter.getAdapterPosition(holder));
                            itemsByKey.remove(key);
                            updateEmptyState();
                        }
                    }
                }
            } else if (item.getItemId() == R.id.action_up) {
                moveItems(selected, -1);
                return true;

            } else if (item.getItemId() == R.id.action_down) {
                moveItems(selected, 1);
                return true;

            } else if (item.getItemId() == R.id.action_edit) {
                // Only the first selected key is edited, even when several are selected.
                if (selected.length > 0) {
                    onEditItem(selected[0]);
                }

            } else if (item.getItemId() == R.id.action_play) {
                onPlayItems(selected);

            } else if (item.getItemId() == R.id.action_copy ||
                       item.getItemId() == R.id.action_cut) {
                // In read-only mode, copy and cut show a dialog instead and never touch the
                // clipboard.
                if (isRootReadOnly()) {
                    PermissionUtils.showExportReadOnlyDialog(getEditorActivity());
                } else {
                    copyToClipboard(selected, item.getItemId() == R.id.action_cut);
                    // The options menu is rebuilt after a copy so that it reflects the new
                    // clipboard contents. onPrimaryClipChanged does the same for external changes.
                    getEditorActivity().invalidateOptionsMenu();
                }
            }
            // Every other action finishes the action mode when onActionSelected returns true,
            // which is the default.
            if (onActionSelected(item.getItemId(), selected)) {
                mode.finish();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            String[] selected = collectSelectedKeys();
            boolean onlyGlobal = true;
            boolean onlyFormula = true;
            for (String key : selected) {
                PrefItem itemHolder = findItem(key);
                if (itemHolder != null) {
                    // Global is offered only when every selected item allows it and none has the
                    // lock (1) or formula (10) toggle set. With an empty selection both flags stay
                    // true, so only supportsGlobal and supportsFormula decide.
                    onlyGlobal = onlyGlobal
                            && itemHolder.isGlobalAllowed()
                            && !isToggleEnabledPref(
                                itemHolder.getKey(),
                                RenderModule.TOGGLE_LOCKED)
                            && !isToggleEnabledPref(
                                itemHolder.getKey(),
                                RenderModule.TOGGLE_FORMULA);
                    // Formula mirrors the global check. It needs every item to allow formulas,
                    // with neither lock (1) nor global (100) set.
                    onlyFormula = onlyFormula && itemHolder.isFormulaAllowed()
                            && !isToggleEnabledPref(
                                itemHolder.getKey(),
                                RenderModule.TOGGLE_LOCKED)
                            && !isToggleEnabledPref(itemHolder.getKey(),
                                RenderModule.TOGGLE_GLOBAL);
                }
            }

            menu.findItem(R.id.action_global).setVisible(supportsGlobal() && onlyGlobal);
            menu.findItem(R.id.action_formula).setVisible(supportsFormula() && onlyFormula);
            menu.findItem(R.id.action_delete).setVisible(canDelete());
            menu.findItem(R.id.action_copy).setVisible(supportsCopy());
            menu.findItem(R.id.action_play).setVisible(canPlay(selected));
            menu.findItem(R.id.action_up).setVisible(canMove(selected, -1));
            menu.findItem(R.id.action_down).setVisible(canMove(selected, 1));
            menu.findItem(R.id.action_edit).setVisible(canEdit(selected));
            menu.findItem(R.id.action_cut).setVisible(supportsCut());
            menu.findItem(R.id.action_lock).setVisible(supportsLock());
            onPrepareMenuItems(menu, selected);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Closing the action mode clears every selection and drops the reference, so the next
            // selection starts a new mode.
            if (adapter != null) {
                adapter.deselect();
            }
            actionMode = null;
        }
    };
    /**
     * The filter predicate defers to each item's own isFiltered flag.
     */
    private final IItemAdapter.Predicate<PrefItem> itemIdProvider = (item, pos) -> item.isFiltered();

    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition) {
        // The row moves inside the adapter only. onItemMoved reports the move to subclasses
        // through onItemMoveCompleted.
        adapter.move(oldPosition, newPosition);
        return true;
    }

    @Override
    public void onPause() {
        // The clipboard listener is removed before super.onPause and added after super.onResume. Both are
        // guarded by supportsCopy, so registrations stay paired.
        if (supportsCopy()) {
            ClipManager.getInstance(getEditorActivity()).removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (supportsCopy()) {
            ClipManager.getInstance(getEditorActivity()).addListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.empty_hint)).setText(getEmptyHintResId());

        recyclerView = view.findViewById(R.id.preferences);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleDragCallback touchCallback = new SimpleDragCallback(this);
        // The helper is always created so items can be handed one, but it is attached only when
        // drag is enabled.
        touchHelper = new ItemTouchHelper(touchCallback);
        if (isDragEnabled()) {
            touchHelper.attachToRecyclerView(recyclerView);
        }

        int dividerResId = ThemeUtils.INSTANCE.getThemeResourceId(getEditorActivity(), R.attr.kustomDivider);

        // Register adapter
        adapter = new ItemListAdapter<>();
        // Multi-select only makes sense on a selectable adapter, so selection is switched on
        // first.
        if (!adapter.isSelectable()) {
            adapter.withSelectable(true);
        }
        adapter.withMultiSelect(true);

        // Filtering keeps or drops each item according to its own isFiltered result. refreshItems
        // runs this filter when it swaps items.
        adapter.getItemFilter().withFilterPredicate(itemIdProvider);
        adapter.withSelectionListener(this);
        recyclerView.setAdapter(adapter);

        // A resource id of 0 means the theme has no divider attribute, so no decoration is added.
        // A null drawable is skipped the same way.
        if (dividerResId != 0) {
            DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(),
                    DividerItemDecoration.VERTICAL);
            Drawable dividerDrawable = ContextCompat.getDrawable(getEditorActivity(), dividerResId);
            if (dividerDrawable != null) {
                itemDecorator.setDrawable(dividerDrawable);
                recyclerView.addItemDecoration(itemDecorator);
            }
        }

        refreshItems(true);
    }

    @Override
    public void itemTouchDropped(int oldPosition, int newPosition) {
        onItemMoveCompleted(oldPosition, newPosition);
    }

    /**
     * Override this method to change the empty view. Default value is
     * {@link R.string#list_empty_hint_generic}
     *
     * @return the res id of the string
     */
    @StringRes
    protected int getEmptyHintResId() {
        return R.string.list_empty_hint_generic;
    }

    /**
     * Adds an item to the list and refresh the list.
     */
    protected final void addItem(@NonNull PrefItem item) {
        // The map entry is registered under the lock before the adapter shows the row, so findItem
        // can resolve the key once the row is displayed.
        synchronized (itemsByKey) {
            registerItem(item);
        }
        adapter.add(item);
        updateEmptyState();
        scrollToLastItem();
    }

    /**
     * Returns a variable item known by the specified key. Returns null if no item is known for
     * this name.
     * @param key key for which we are looking
     * @return found item
     */
    @Nullable
    protected final PrefItem findItem(@NonNull String key) {
        return itemsByKey.get(key);
    }

    /**
     * Scroll the list to the last element
     */
    protected final void scrollToLastItem() {
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Return the total number of items.
     */
    protected final int getItemCount() {
        return adapter.getAdapterItemCount();
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is inflated and onViewCreated is not reached.
        if (container == null) {
            return null;
        }
        return inflater.inflate(
                R.layout.kw_preflist_recyclelist,
                container,
                false);
    }


    /**
     * Called whenever the items are being populated.
     * All the items are supposed to be sorted by the order in which are expected to be rendered.
     *
     * @return An List containing all the elements to be shown
     */
    protected abstract List<PrefItem> createItems();

    /**
     * Invalidate the adapter causing a full list refresh. In most cases adding/removing or changing a specific item is enough.
     */
    protected final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyAdapterDataSetChanged();
        }
    }

    /***
     * Invalidate the view changing the content of a given item.
     */
    protected final void refreshItem(@NonNull PrefItem item) {
        if (adapter != null) {
            adapter.notifyAdapterItemChanged(adapter.getAdapterPosition(item));
        }
    }

    /**
     * Notify the item with the given key has been updated.
     */
    protected final void notifyItemChangedByKey(String key) {
        if (adapter != null) {
            adapter.notifyKeyChanged(key);
        }
    }

    /**
     * Returns whether this list supports drag features.
     */
    protected boolean isDragEnabled() {
        return false;
    }

    /**
     * It refreshes the entire list. This means that each item has to be inflated again,
     * a new array of items is required and the list has to render again. It is recommended to notify adapter on a specific item that has changed instead.
     *
     * @param selectFirst If false, item change animations are disabled while the list is refreshed.
     */
    protected final void refreshItems(boolean selectFirst) {
        List<PrefItem> items;
        // Without a render module the list is emptied instead of calling createItems.
        if (getRenderModule() != null) {
            items = createItems();
        } else {
            items = new ArrayList<>();
        }
        // The scrollbar position is saved before the items are replaced and restored at the end.
        int lastPosition = recyclerView.getVerticalScrollbarPosition();

        // Change animations are suppressed only for the swap below and are switched back on right
        // after.
        if (!selectFirst) {
            setItemAnimationsEnabled(false);
        }

        adapter.getItemFilter().clear();
        adapter.getItemFilter().performFiltering("invalidate");
        adapter.getItemFilter().add(items);

        if (!selectFirst) {
            setItemAnimationsEnabled(true);
        }

        // The key index is rebuilt under the lock after the adapter has the new items. findItem
        // therefore returns null for keys that are no longer listed.
        synchronized (itemsByKey) {
            itemsByKey.clear();
            for (PrefItem item : items) {
                registerItem(item);
            }
        }


        updateEmptyState();
        recyclerView.setVerticalScrollbarPosition(lastPosition);
    }

    private String[] collectSelectedKeys() {
        List<String> items = new ArrayList<>();
        // With no adapter the result is an empty array, never null.
        if (adapter != null) {
            for (PrefItem item : adapter.getSelectedItems()) {
                if (item != null) {
                    items.add(item.getKey());
                }
            }
        }
        return items.toArray(new String[0]);
    }

    private void moveItems(@NonNull String[] keys, int direction) {
        onBeforeMove(keys, direction);
        // Positions are captured once before any move, so each entry still names a row's original
        // slot.
        Integer[] oldArray = adapter.getSelections().toArray(new Integer[0]);
        // Positions are sorted ascending so that, when moving up, the topmost selected row moves
        // first into the free slot above it. Example: selections 3 and 2 become 2 then 3, so 2
        // goes to 1 and then 3 goes to 2.
        Arrays.sort(oldArray);
        // Moving down needs the reverse order. With rows 2 and 3 selected, 3 goes to 4 first and
        // then 2 goes to 3. In ascending order, 2 would move to 3 and then be moved again to 4,
        // while the original row 3 ended up at 2.
        if (direction > 0) {
            // When moving down, we should sort oldPosition list desc
            ArrayUtils.reverse(oldArray);
        }
        for (int oldPosition : oldArray) {
            int newPosition = oldPosition + direction;
            // A row already at an edge is left where it is, for example position 0 moving up. The
            // other selected rows still move, so a selection that touches an edge no longer keeps
            // its spacing.
            if (newPosition >= 0 && newPosition < adapter.getItemCount()) {
                adapter.move(oldPosition, newPosition);
            }
        }
    }

    /**
     * Return whether element can be deleted or not. Override this method to enable/disable deletion.
     * This method won't trigger any action but simply change the menu item visibility.
     */
    protected boolean canDelete() {
        return false;
    }

    /**
     * Return whether element can be moved up or down.
     */
    protected boolean canMove(@NonNull String[] keys, int direction) {
        return false;
    }


    /**
     * Return whether element can be edited. The default implementation returns false.
     *
     * @param keys the selected items key
     */
    protected boolean canEdit(@NonNull String[] keys) {
        return false;
    }

    /**
     * Whether global menu item is visible or not. Override this method to enable/disable global editing.
     * This method won't trigger any action but simply change the menu item visibility.
     */
    protected boolean supportsGlobal() {
        return true;
    }

    /**
     * Whether lock menu item is visible or not. Override this method to enable/disable locking.
     * This method won't trigger any action but simply change the menu item visibility.
     */
    protected boolean supportsLock() {
        return true;
    }

    /**
     * Whether formula menu item is visible or not. Override this method to enable/disable formulas editing.
     * This method won't trigger any action but simply change the menu item visibility.
     */
    protected boolean supportsFormula() {
        return true;
    }

    /**
     * Whether copy menu item is visible or not. Override this method to enable/disable copy & paste.
     * This method won't trigger any action but simply change the menu item visibility.
     */
    protected boolean supportsCopy() {
        return true;
    }

    /**
     * Whether cut menu item is visible or not. Override this method to enable/disable copy & paste.
     * This method won't trigger any action but simply change the menu item visibility.
     */
    protected boolean supportsCut() {
        return false;
    }


    protected boolean canPlay(@NonNull String[] keys) {
        return false;
    }

    /**
     * Hook for actions on preference list. Use this to setup actions during ActionMode.
     *
     * @param builder the menu builder element
     */
    protected void onCreateActionMenu(MenuBuilder builder) {
    }

    /**
     * Called whenever an action is selected.
     */
    protected boolean onActionSelected(int itemId, String[] keys) {
        return true;
    }

    /**
     * Called whenever an item order is changed.
     */
    protected void onItemMoveCompleted(int oldPosition, int newPosition) {
    }


    /**
     * Called whenever an item has been changed in terms of SELECTION.
     */
    @Override
    public final void onSelectionChanged(PrefItem item, boolean selected) {
        // Subclasses get every selected key, not just the item that changed.
        onSelectionUpdated(collectSelectedKeys());
    }

    /**
     * Called whenever an update on selected keys was done.
     *
     * @param keys the keys of the items which are currently selected
     */
    protected void onSelectionUpdated(@NonNull String[] keys) {
    }

    /**
     * Called whenever a move actions is going to be executed.
     *
     * @param keys      keys
     * @param direction direction of motion (-1: UP, 1: DOWN)
     */
    protected void onBeforeMove(@NonNull String[] keys, int direction) {
    }

    /**
     * Called whenever a user is editing an item
     */
    protected void onEditItem(String key) {
    }

    /**
     * Called whenever the play button of the action mode is pressed.
     *
     * @param keys option items key
     */
    protected void onPlayItems(@NonNull String[] keys) {
    }

    /**
     * Called whenever a delete actions is going to be executed. Changing the order
     * of the arrays passed as parameter will change the order used to apply changes.
     *
     * @param keys keys to be deleted
     */
    protected void onDeleteItems(String[] keys) {
    }

    /**
     * Override this to be notified only of changes to keys matching this filter
     */
    @Nullable
    protected String getKeyFilter() { return null; }

    /**
     * Removes all the items from the list and release the adapter.
     */
    @Override
    public void onDestroyView() {
        // All references are dropped. refreshAdapter and refreshItem check for a null adapter, but
        // addItem and refreshItems would fail after this.
        super.onDestroyView();
        if (adapter != null) {
            adapter.clear();
        }
        itemsByKey.clear();
        actionMode = null;
        adapter = null;
        recyclerView = null;
        touchHelper = null;
    }

    /**
     * Finishes the current action mode when an item has been cleared
     */
    @Override
    public void onItemCleared(BasePreference fastItemView) {
        // Clearing an item ends any open action mode.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Called whenever a new preset has been loaded.
     * This implementation reloads all items.
     *
     * @param state the loaded preset state
     */
    @CallSuper
    @Override
    protected void onPresetStateChanged(@NonNull EditorPresetState state) {
        super.onPresetStateChanged(state);
        refreshItems(true);
    }

    @Override
    public final void onModuleDataChanged(RenderModule module, String key) {
        // Checking in case we have a renderer and it is the same we are keeping in reference
        if (getRenderModule() != null && getRenderModule().equals(module)) {
            // A null key filter lets every key through.
            if (getKeyFilter() == null || StringUtils.startsWith(key, getKeyFilter())) {
                onRenderValueChanged(key);
                // Find the key associated to this preference if any
                PrefItem holder = findItem(key);
                if (holder != null && adapter != null) {
                    int position = adapter.getAdapterPosition(holder);
                    // The payload allows a partial rebind of the row instead of a full one.
                    adapter.notifyAdapterItemChanged(position, "value_changed");
                    // Key-dependent items are also notified through the adapter by key, so other
                    // rows tied to this key can update; so is any change that other rows'
                    // visibility rules now show or hide a row by.
                    if (holder.isKeyDependent() || visibilityChanged()) {
                        notifyItemChangedByKey(key);
                    }
                }
            }
        }
    }

    /**
     * Whether a row's visibility rule, run again, disagrees with the rows the list shows.
     */
    private boolean visibilityChanged() {
        List<PrefItem> shown = adapter.getAdapterItems();
        for (PrefItem item : itemsByKey.values()) {
            boolean isShown = false;
            for (PrefItem row : shown) {
                isShown |= row == item;
            }
            if (item.isFiltered() != isShown) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called whenever the value of a tracked key has changed in the render module.
     */
    protected void onRenderValueChanged(@NonNull String key) {
    }

    @Override
    public void onPrimaryClipChanged() {
        getEditorActivity().invalidateOptionsMenu();
    }

    /**
     * Copies the element with the following selected keys to clipboard
     * @param selected elements to copy
     * @param clear whether selection should be cleared
     */
    protected void copyToClipboard(String[] selected, boolean clear) {
        try {
            ClipManager.getInstance(getEditorActivity()).copyProperties(getRenderModule(), selected);
            IntentHelper.showSnackbarResource(getActivity(), R.string.action_copied);
        } catch (ClipManager.ClipException e) {
            AppLogger.errorWithException(
                    LOG_TAG,
                    "Unable to create ClipBoard",
                    e);
            IntentHelper.showError(getActivity(), e);
        }
    }

    /**
     * Called whenever the items are selected or unselected.
     */
    @Override
    public void onItemSelectedChanged(BasePreference view, boolean selected) {
        // The row view carries its PrefItem as a tag, which is used to find its adapter position.
        PrefItem holder = (PrefItem) view.getTag(R.id.fastadapter_item);
        if (selected) {
            adapter.select(adapter.getAdapterPosition(holder));
        } else {
            adapter.deselect(adapter.getAdapterPosition(holder));
        }

        // The action mode starts with the first selection and finishes when the last row is
        // deselected.
        if (actionMode != null && adapter.getSelections().size() == 0) {
            actionMode.finish();
        } else if (adapter.getSelections().size() > 0) {
            if (actionMode == null) {
                actionMode = getEditorActivity().startSupportActionMode(actionModeCallback);
            }
            // Invalidating re-runs onPrepareActionMode so menu visibility follows the new
            // selection.
            actionMode.invalidate();
        }
        adapter.notifyAdapterDataSetChanged();
    }

    /**
     * Enables or disables the item change animations of the list.
     * @param enabled whether change animations should be enabled or not
     */
    private void setItemAnimationsEnabled(boolean enabled) {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(enabled);
    }

    /**
     * This relies on touchHelper, which is set in onViewCreated, so items registered before that
     * point get a null helper.
     */
    private void registerItem(PrefItem item) {
        item.withTouchHelper(touchHelper);
        item.withIsDraggable(isDragEnabled());
        itemsByKey.put(item.getKey(), item);
    }

    /**
     * Called whenever the context menu is prepared. In here actions could be enabled/disabled basing on the
     * selection.
     *
     * @param menu menu
     */
    protected void onPrepareMenuItems(Menu menu, String[] selected) {
    }

    /**
     * Updates the empty state
     */
    private void updateEmptyState() {
        if (getView() != null) {
            // Nothing happens while the fragment has no view. Otherwise exactly one of the list
            // and the empty hint is visible.
            recyclerView.setVisibility(adapter.getAdapterItemCount() > 0 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.empty_hint)
                    .setVisibility(adapter.getAdapterItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
