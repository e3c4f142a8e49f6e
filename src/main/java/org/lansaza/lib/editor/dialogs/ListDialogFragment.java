/*
 * Base for dialog fragments that show a searchable, sortable list and remember the last sort
 * choice and scroll offset per subclass. onCreate builds the sorters, and onCreateView inflates
 * the list with progress showing, then calls onViewReady so a subclass can start loading. With
 * data ready, the subclass calls setItems, and setAdapter sorts with the saved sorter, attaches
 * listeners, applies the search query and shows the list or empty message. Menu search and sort
 * actions feed setSearchQuery and the sorters, and settings are stored through KEditorConfig under
 * keys built from getPrefix.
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

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.l;
import b.h.a.e.h_2;
import b.h.a.e.k_2;
import b.h.a.r;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import k.a.a.b.g_2;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.OnBackPressedListener;
import org.lansaza.lib.utils.MathHelper;
import org.lansaza.lib.utils.MenuBuilder;

public abstract class ListDialogFragment<Item extends r & Comparable> extends BaseDialogFragment
        implements
        h_2<Item>,
        k_2<Item>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        View.OnClickListener,
        OnBackPressedListener {

    private static final String logTag = KLog.createTag(ListDialogFragment.class);

    /**
     * Null until setAdapter runs; refreshItems, setSearchQuery and removeItem leave it untouched
     * before then.
     */
    private b.h.a.b.a.a_2<Item> adapter;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private View progressView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Layout manager state kept from onSaveInstanceState or onViewStateRestored and reapplied in
     * onResume.
     */
    private Parcelable listState;
    private String searchQuery;
    /**
     * A sorter's index in this list is what the "last_sort" setting stores, so subclasses that
     * override addSorters change what a saved index refers to.
     */
    private final LinkedList<ListSorter<Item>> sorters = new LinkedList<>();
    private MenuItem searchMenuItem;
    private Menu optionsMenu;

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract boolean isSearchable();

    protected String getDefaultQuery() {
        return null;
    }

    protected boolean isSortable() {
        return false;
    }

    protected void onViewReady() {
        // Do nothing
    }

    protected abstract String getPrefix();

    protected int getEmptyMessageId() {
        return R.string.load_preset_search_empty;
    }

    /**
     * Default sorters: natural Comparable order, that order reversed, and a random shuffle; each
     * reorders the given list in place.
     */
    protected void addSorters(LinkedList<ListSorter<Item>> sorters) {
        sorters.add(new ListSorter<Item>(getString(R.string.sort_alpha)) {
            @Override
            protected void sort(List<Item> items) {
                Collections.sort(items);
            }
        });
        sorters.add(new ListSorter<Item>(getString(R.string.sort_alphar)) {
            @Override
            protected void sort(List<Item> items) {
                Collections.sort(items);
                Collections.reverse(items);
            }
        });
        sorters.add(new ListSorter<Item>(getString(R.string.sort_random)) {
            @Override
            protected void sort(List<Item> items) {
                Collections.shuffle(items);
            }
        });
    }

    /**
     * Parses the "last_sort" setting with 0 as the default and clamps it to the range of sorter
     * indexes, so a value saved while more sorters existed still picks an existing one.
     */
    private int getSavedSortIndex() {
        return MathHelper.clamp(0, sorters.size() - 1, MathHelper.parseIntOrDefault(
                getSetting("last_sort", "0"), 0));
    }

    private String[] getSorterNames() {
        ArrayList<String> items = new ArrayList<>();
        for (ListSorter<Item> sorter : sorters) {
            items.add(sorter.getName());
        }
        return items.toArray(new String[items.size()]);
    }

    /**
     * Reads the offset stored under "last_offset" by saveScrollOffset, defaulting to 0, and passes
     * it to the list's layout manager.
     */
    private void restoreScrollOffset() {
        int currentOffset = MathHelper.parseIntOrDefault(getSetting("last_offset", "0"), 0);
        if (recyclerView != null) {
            recyclerView.getLayoutManager().i(currentOffset);
        }
    }

    /**
     * Only a LinearLayoutManager yields an offset; with any other layout manager a warning is
     * logged and 0 is saved.
     */
    private void saveScrollOffset() {
        int offsetToSave = 0;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            offsetToSave = ((LinearLayoutManager) recyclerView.getLayoutManager()).F();
        } else {
            KLog.warning(logTag, "Unable to get offset from layout manager: " + recyclerView.getLayoutManager());
        }
        saveSetting("last_offset", Integer.toString(offsetToSave));
    }

    /**
     * Scopes settings per subclass: prefix "fonts" with key "last_sort" gives
     * "list_dialog_fonts_last_sort".
     */
    private String getPrefKey(String key) {
        return String.format("list_dialog_%s_%s", getPrefix(), key);
    }

    protected final void saveSetting(String key, String value) {
        KEditorConfig.getInstance(getContext())
                .setPreference(getPrefKey(key), value);
    }

    protected final String getSetting(String key, String defValue) {
        return KEditorConfig.getInstance(getContext())
                .getPreference(getPrefKey(key), defValue);
    }

    protected final void refreshItems() {
        if (adapter != null) {
            adapter.b(adapter.q());
        }
    }

    /**
     * Shows the list when the adapter reports items and the empty message otherwise; it reads the
     * adapter without a null check, so it must run after setAdapter.
     */
    protected final void updateEmptyState() {
        recyclerView.setVisibility(adapter.p() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(adapter.p() > 0 ? View.GONE : View.VISIBLE);
    }

    protected final b.h.a.b.a.a_2<Item> getAdapter() {
        return adapter;
    }

    /**
     * Wraps the items in a fresh adapter and installs it through setAdapter.
     */
    protected final void setItems(List<Item> items) {
        b.h.a.b.a.a_2<Item> adapter = new b.h.a.b.a.a_2<>();
        adapter.a(items);
        setAdapter(adapter);
    }

    /**
     * Before setAdapter runs, the query is only stored here, and setAdapter applies it later;
     * afterwards, the adapter receives a new query whenever the check against the stored one
     * fails.
     */
    protected final void setSearchQuery(String query) {
        if (g_2.a(query)) {
            query = getDefaultQuery();
        }
        if (!g_2.d(this.searchQuery, query)) {
            this.searchQuery = query;
            if (adapter != null) {
                adapter.a(this.searchQuery);
            }
        }
    }

    protected final String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Removes the first equal item from the adapter's item list and hands the list back to the
     * adapter.
     */
    protected final void removeItem(Item item) {
        if (adapter != null) {
            List<Item> items = adapter.q();
            items.remove(item);
            adapter.b(items);
        }
    }

    protected final void setAdapter(b.h.a.b.a.a_2<Item> adapter) {
        // Does nothing when there is no view, which also covers onCreateView returning none
        // without a container.
        if (getView() == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        // Items are sorted with the saved sorter before the adapter is attached, so the first
        // layout already shows the remembered order.
        sorters.get(getSavedSortIndex()).sort(adapter.q());
        restoreScrollOffset();
        this.adapter = adapter;
        this.adapter.a((h_2) this);
        this.adapter.a((k_2) this);
        if (g_2.a(this.searchQuery)) {
            this.searchQuery = getDefaultQuery();
        }
        if (this.searchQuery != null) {
            this.adapter.a(this.searchQuery);
        }
        recyclerView.setAdapter(this.adapter);
        updateEmptyState();
    }

    @Override
    protected void closeDialog() {
        // Saves the scroll offset before closing so the next dialog of this subclass can restore
        // it.
        saveScrollOffset();
        super.closeDialog();
    }

    @Override
    public boolean onBackPressed() {
        // If the check on the current and default query fails, back resets the search and
        // collapses the search box, returning true to consume the press; otherwise the offset is
        // saved and false passes the press on.
        if (!g_2.d(getSearchQuery(), getDefaultQuery())) {
            setSearchQuery(getDefaultQuery());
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
        // When the search field opens, MenuBuilder turns show-as-action off for every menu item
        // except search; onClose turns it back on.
        if (v.getId() == R.id.action_search) {
            MenuBuilder.setShowAsActionExcept(optionsMenu, R.id.action_search, false);
        }
    }

    @Override
    public boolean onClose() {
        MenuBuilder.setShowAsActionExcept(optionsMenu, R.id.action_search, true);
        // Returning false keeps the SearchView's default close behaviour.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Clearing before addSorters keeps the list from growing if onCreate runs again on the
        // same instance.
        sorters.clear();
        addSorters(sorters);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder mb = new MenuBuilder(getEditorActivity(), menu);
        if (isSearchable()) {
            mb.addItem(R.id.action_search, R.string.action_search, CommunityMaterial.Icon.cmd_magnify);
            searchMenuItem = menu.findItem(R.id.action_search);
            // Each menu build attaches a new SearchView wired to this fragment for query, open and
            // close events.
            searchMenuItem.setActionView(new SearchView(getEditorActivity()));
            SearchView searchMenuView = (SearchView) searchMenuItem.getActionView();
            searchMenuView.setOnQueryTextListener(this);
            searchMenuView.setOnSearchClickListener(this);
            searchMenuView.setOnCloseListener(this);
        }
        if (isSortable()) {
            mb.addItem(R.id.action_sort, R.string.action_sort, CommunityMaterial.Icon.cmd_sort);
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View root = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);
        emptyView = root.findViewById(R.id.text);
        emptyView.setText(getEmptyMessageId());
        recyclerView = root.findViewById(R.id.list);

        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        progressView = root.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        onViewReady();
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            l.a_2 builder = new l.a_2(getEditorActivity());
            builder.f(R.string.action_sort);
            builder.c(R.string.action_cancel);
            builder.a(getSorterNames());
            // Choosing a sorter saves its index, resets the search to the default query and
            // re-sorts the current items in place before handing them back to the adapter.
            builder.a(getSavedSortIndex(), (dialog, view, which, text) -> {
                saveSetting("last_sort", Integer.toString(which));
                setSearchQuery(getDefaultQuery());
                if (adapter != null) {
                    List<Item> items = adapter.q();
                    sorters.get(which).sort(items);
                    adapter.b(items);
                }
                recyclerView.getLayoutManager().i(0);
                return true;
            });
            builder.d();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        setSearchQuery(newText);
        // Filtering happens as the text changes; returning false leaves the SearchView's default
        // handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        setSearchQuery(query);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the list position kept earlier, once the layout manager exists.
        if (listState != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (layoutManager != null) {
            listState = layoutManager.onSaveInstanceState();
            outState.putParcelable("list_state", listState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the state stored under "list_state" by onSaveInstanceState and applies it
            // if the layout manager is already set.
            listState = savedInstanceState.getParcelable("list_state");
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * Named sorting strategy: the name is shown in the sort dialog, and sort reorders the given
     * list in place.
     */
    public static abstract class ListSorter<Item> {

        private final String name;

        protected ListSorter(String name) {
            this.name = name;
        }

        protected final String getName() {
            return name;
        }

        protected abstract void sort(List<Item> items);
    }

}
