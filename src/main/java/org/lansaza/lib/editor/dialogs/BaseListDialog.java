/*
 * A searchable, sortable list dialog built on a RecyclerView and a FastItemAdapter. onCreate
 * enables the menu and builds the sort options. onCreateView inflates the layout with the progress
 * view showing and then calls the onListViewCreated hook. Subclasses supply items through
 * setItems; setAdapterInternal sorts them by the saved sort choice, restores the saved scroll
 * offset, installs the adapter, reapplies the current filter and switches between the list and the
 * empty text. The sort choice and scroll offset persist in EditorPrefs under per-subclass keys,
 * while the layout manager state travels in the instance-state bundle. An active search filter
 * makes hasUnsavedChanges report true until it is cleared.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.listeners.OnLongClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.editor.HasUnsavedChanges;
import org.lansaza.lib.utils.MenuBuilder;
import org.lansaza.lib.utils.NumberUtils;

public abstract class BaseListDialog<Item extends IItem & Comparable> extends BaseIntentPickerDialog
        implements OnClickListener<Item>, OnLongClickListener<Item>,
            SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener, HasUnsavedChanges {

    /**
     * Bundle key for the layout manager's saved state.
     */
    private static final String STATE_KEY = "list_state";
    /**
     * Preference name suffixes combined by getPrefKey with the subclass suffix.
     */
    private static final String SORT_KEY = "last_sort";
    private static final String OFFSET_KEY = "last_offset";
    private static final String TAG = AppLogger.tagFor(BaseListDialog.class);
    /**
     * Rebuilt in onCreate; the persisted sort index refers to a position in this list.
     */
    private final LinkedList<SortOption<Item>> sortOptions = new LinkedList<>();
    private TextView emptyView;
    private View progressView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Kept so onResume can reapply the layout state after onViewStateRestored has stored it.
     */
    private Parcelable listState;
    private FastItemAdapter<Item> adapter;
    /**
     * Null means no filter; applyFilter swaps blank input for getDefaultFilter.
     */
    private String currentFilter;
    private Menu menu;
    private MenuItem searchMenuItem;

    public BaseListDialog() {
    }

    /**
     * The stored index is clamped into 0..size-1. Example: a saved "5" with the three default
     * options gives 2, and unparsable text gives 0.
     */
    private int getLastSortIndex() {
        return NumberUtils.clamp(0, sortOptions.size() - 1, NumberUtils.parseInt(getPref(SORT_KEY, "0"), 0));
    }

    /**
     * Get the preference key
     */
    private String getPrefKey(String suffix) {
        // Example: suffix "icons" with "last_sort" gives "list_dialog_icons_last_sort", so each
        // subclass keeps separate preferences.
        return String.format("list_dialog_%s_%s", getPrefSuffix(), suffix);
    }

    /**
     * Suffix used to keep the preference keys of each list distinct
     */
    protected abstract String getPrefSuffix();

    /**
     * Builds sort options
     */
    protected void buildSortOptions(LinkedList<SortOption<Item>> sortOptions) {
        // Default options, all sorting in place; the alphabetical ones rely on the items being
        // Comparable.
        sortOptions.add(new SortOption<Item>(getString(R.string.sort_alpha)) {
            @Override
            protected void sort(List<Item> list) {
                Collections.sort(list);
            }
        });
        sortOptions.add(new SortOption<Item>(getString(R.string.sort_alphar)) {
            @Override
            protected void sort(List<Item> list) {
                Collections.sort(list);
                Collections.reverse(list);
            }
        });
        sortOptions.add(new SortOption<Item>(getString(R.string.sort_random)) {
            @Override
            protected void sort(List<Item> list) {
                // Produces a new order every time the option is applied, including each time items
                // are set.
                Collections.shuffle(list);
            }
        });
    }

    /**
     * Return the string array with sort options
     */
    private @NonNull String[] getSortLabels() {
        // Labels keep the order of sortOptions, so a position chosen in the dialog indexes
        // straight back into sortOptions.
        List<String> labels = new ArrayList<>();
        for (SortOption<Item> option : sortOptions) {
            labels.add(option.getTitle());
        }
        String[] data = new String[labels.size()];
        return labels.toArray(data);
    }

    /**
     * Saves the chosen position, resets the filter to the default, re-sorts the adapter's items in
     * place, re-sets them and scrolls to the top. Returning true lets the single-choice dialog
     * accept the selection.
     */
    private boolean onSortSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        savePref(SORT_KEY, Integer.toString(position));
        applyFilter(getDefaultFilter());
        List<Item> items = adapter.getAdapterItems();
        sortOptions.get(position).sort(items);
        adapter.set(items);
        recyclerView.getLayoutManager().scrollToPosition(0);
        return true;
    }

    private void restoreScrollOffset() {
        // The offset is an adapter position and falls back to 0 when the preference is missing or
        // unparsable.
        int offset = NumberUtils.parseInt(getPref(OFFSET_KEY, "0"), 0);
        if (recyclerView != null) {
            recyclerView.getLayoutManager().scrollToPosition(offset);
        }
    }

    private void saveScrollOffset() {
        int offset = 0;
        // Only a LinearLayoutManager (or a subclass such as GridLayoutManager) reports its first
        // visible position; any other manager saves 0.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            offset = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } else {
            AppLogger.warn(TAG, "Unable to get offset from layout manager: " + recyclerView.getLayoutManager());
        }
        savePref(OFFSET_KEY, Integer.toString(offset));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the layout state at once if the manager exists, and keeps it in listState
            // so onResume can apply it again.
            listState = savedInstanceState.getParcelable(STATE_KEY);
            RecyclerView.LayoutManager lm = layoutManager;
            if (lm != null) {
                lm.onRestoreInstanceState(listState);
            }
        }
    }

    @Override
    public boolean onClose() {
        // Puts the other items back into the action bar when the search view closes. Returning
        // false lets SearchView run its default close handling.
        MenuBuilder.setShowAsActionExcept(menu, R.id.action_search, true);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            // The choice dialog preselects the saved sort so the current order is shown as
            // checked.
            new MaterialDialog.Builder(getEditorActivity())
                    .title(R.string.action_sort)
                    .negativeText(R.string.action_cancel)
                    .items(getSortLabels())
                    .itemsCallbackSingleChoice(getLastSortIndex(), (dialog, itemView, position, text) ->
                            BaseListDialog.this.onSortSelected(dialog, itemView, position, text))
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the item from the adapter's list and re-sets it so the view refreshes; nothing
     * happens before an adapter exists.
     */
    protected final void removeItem(Item item) {
        if (adapter != null) {
            List<Item> items = adapter.getAdapterItems();
            items.remove(item);
            adapter.set(items);
        }
    }

    /**
     * Gets the current filter, might be empty or null
     */
    protected final String getCurrentFilter() {
        return currentFilter;
    }

    protected final @Nullable FastItemAdapter<Item> getAdapter() {
        return adapter;
    }

    /**
     * The sort menu item stays hidden unless a subclass returns true.
     */
    protected boolean isSortable() {
        return false;
    }

    /**
     * Both blank searches and hasUnsavedChanges reset to this filter, which is null unless a
     * subclass overrides it.
     */
    protected String getDefaultFilter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the state again on resume, since the adapter may only have been installed after
        // onViewStateRestored ran.
        if (listState != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(listState);
        }
    }

    @StringRes
    protected int getEmptyTextResId() {
        return R.string.load_preset_search_empty;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (layoutManager != null) {
            listState = layoutManager.onSaveInstanceState();
            savedInstanceState.putParcelable(STATE_KEY, listState);
        }
    }

    /**
     * Preferences are scoped per subclass through getPrefKey.
     */
    protected final String getPref(String suffix, String defValue) {
        return EditorPrefs.getInstance(getContext()).getString(getPrefKey(suffix), defValue);
    }

    protected final void savePref(String suffix, String value) {
        EditorPrefs.getInstance(getContext()).putString(getPrefKey(suffix), value);
    }

    /**
     * put all the items in the list
     */
    protected final void setItems(List<Item> items) {
        // Builds a fresh adapter on each call; setAdapterInternal ignores it if the view is
        // already gone.
        FastItemAdapter<Item> adapter = new FastItemAdapter<>();
        adapter.add(items);
        setAdapterInternal(adapter);
    }

    /**
     * Whether the list can be searched
     */
    protected abstract boolean isSearchable();

    /**
     * Re-sets the same list to force a redraw after items change their content.
     */
    protected final void refreshItems() {
        if (adapter != null) {
            List<Item> items = adapter.getAdapterItems();
            adapter.set(items);
        }
    }

    /**
     * Hook called at the end of onCreateView, once the list, empty and progress views exist.
     */
    protected void onListViewCreated() {
    }

    /**
     * Create the layout manager used
     */
    protected abstract
    @NonNull
    RecyclerView.LayoutManager createLayoutManager();

    /**
     * Sorting happens on the adapter's items before the adapter is attached. Example: a saved sort
     * of 1 reverses the alphabetical order.
     */
    protected final void setAdapterInternal(@NonNull FastItemAdapter<Item> adapter) {
        if (getView() == null) return;

        progressView.setVisibility(View.GONE);
        List<Item> items = adapter.getAdapterItems();
        sortOptions.get(getLastSortIndex()).sort(items);
        restoreScrollOffset();

        this.adapter = adapter;
        this.adapter.withOnClickListener(this);
        this.adapter.withOnLongClickListener(this);
        recyclerView.setAdapter(this.adapter);
        // A new adapter starts unfiltered, so an active search is applied again here.
        if (currentFilter != null) {
            this.adapter.filter(currentFilter);
        }
        updateEmptyState();
    }

    protected final void applyFilter(@Nullable String newFilter) {
        // Example: a query of "  " becomes getDefaultFilter(), null by default, and the equality
        // check then skips refiltering when nothing changed.
        if (StringUtils.isBlank(newFilter)) {
            newFilter = getDefaultFilter();
        }
        if (StringUtils.equals(currentFilter, newFilter)) {
            // Nothing to do
            return;
        }

        currentFilter = newFilter;
        if (adapter != null) {
            adapter.filter(newFilter);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String charSequence) {
        applyFilter(charSequence);
        // Returning false leaves SearchView's default submit behaviour in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newFilter) {
        applyFilter(newFilter);
        return false;
    }

    @Override
    public boolean hasUnsavedChanges() {
        // With a non-default filter active, clears it, collapses and resets the search view and
        // returns true, so the first back action only ends the search. Otherwise it saves the
        // scroll offset and returns false.
        if (!StringUtils.equals(getCurrentFilter(), getDefaultFilter())) {
            applyFilter(getDefaultFilter());
            if (searchMenuItem != null) {
                searchMenuItem.collapseActionView();
                ((SearchView) searchMenuItem.getActionView()).setQuery("", false);
                ((SearchView) searchMenuItem.getActionView()).setIconified(true);
            }
            return true;
        }
        saveScrollOffset();
        return false;
    }

    @Override
    public final void onClick(View v) {
        // When the search view opens, setShowAsActionExcept is called with false; onClose calls it
        // with true.
        if (v.getId() == R.id.action_search) {
            MenuBuilder.setShowAsActionExcept(menu, R.id.action_search, false);
        }
    }

    /**
     * Update the visibility of empty view
     */
    protected final void updateEmptyState() {
        // Requires an adapter; called from setAdapterInternal after the adapter is installed.
        recyclerView.setVisibility(adapter.getAdapterItemCount() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(adapter.getAdapterItemCount() <= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always enables the menu, since search and sort items may be added even without a help
        // page.
        this.setHasOptionsMenu(true);

        // Cleared first so a repeated onCreate does not add the options twice.
        sortOptions.clear();
        buildSortOptions(sortOptions);
    }

    /**
     * Adds search and sort menu items
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept for onClick and onClose, which change the action flags of the other items.
        this.menu = menu;
        // The superclass adds the help item first, when there is one.
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder menuBuilder = new MenuBuilder(getEditorActivity(), menu);

        if (isSearchable()) {
            menuBuilder.addIconItem(R.id.action_search, R.string.action_search, CommunityMaterial.Icon.cmd_magnify);

            searchMenuItem = menu.findItem(R.id.action_search);
            // The SearchView is created in code and routes query, open and close events back to
            // this dialog.
            searchMenuItem.setActionView(new SearchView(getEditorActivity()));
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setOnQueryTextListener(this);
            searchView.setOnSearchClickListener(this);
            searchView.setOnCloseListener(this);
        }

        if (isSortable()) {
            menuBuilder.addIconItem(R.id.action_sort, R.string.action_sort, CommunityMaterial.Icon.cmd_sort);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        final View view = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);
        emptyView = view.findViewById(R.id.text);
        emptyView.setText(getEmptyTextResId());

        recyclerView = view.findViewById(R.id.list);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        progressView = view.findViewById(R.id.progress);

        // The progress view stays visible and the list invisible until setAdapterInternal hides
        // the progress and updateEmptyState picks the list or the empty text.
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        onListViewCreated();
        return view;
    }

    @Override
    protected void closeDialog() {
        // Saves the scroll position before leaving, so the next opening can restore it.
        saveScrollOffset();
        super.closeDialog();
    }

    /**
     * A titled sort strategy; the title is shown in the sort dialog, and sort reorders the given
     * list in place.
     */
    protected abstract static class SortOption<Item> {

        private final String title;

        protected SortOption(String title) {
            this.title = title;
        }

        protected abstract void sort(List<Item> items);

        protected final String getTitle() {
            return title;
        }
    }
}
