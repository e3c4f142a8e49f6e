/*
 * Tab that shows featured presets. The featured list for the URI given to newInstance is read
 * while the view is created, its valid entries become list items, and they go straight into the
 * adapter with no background load.
 */
package org.lansaza.lib.loader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

import org.lansaza.lib.firebase.FeaturedList;
import org.lansaza.lib.loader.entry.KFeaturedPresetListItem;
import org.lansaza.lib.loader.entry.PresetListItem;

public class PresetListFeaturedFragment extends PresetListBaseFragment {

    private final static String ARG_FEATURED_URI = "featured_uri";
    /**
     * Read from the arguments in onCreate; stays null when the fragment was built without
     * arguments.
     */
    private String featuredUri;

    private PresetListItemAdapter adapter;

    private final LinkedList<PresetListItem> items = new LinkedList<>();

    public static PresetListFeaturedFragment newInstance(String featuredUri) {
        PresetListFeaturedFragment fragment = new PresetListFeaturedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FEATURED_URI, featuredUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            featuredUri = getArguments().getString(ARG_FEATURED_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (adapter == null) {
            adapter = new PresetListItemAdapter(getHostActivity(), PresetListItemAdapter.MODE_FEATURED);
            adapter.setCallbacks(getHostActivity());
        }
        if (getRecyclerView().getAdapter() == null) {
            getRecyclerView().setAdapter(adapter);
        }
        // Cleared so that a recreated view does not append the same featured entries twice.
        items.clear();
        for (FeaturedList.FeaturedItem item : FeaturedList.getFeaturedList(featuredUri).getItems()) {
            // Entries whose isValid returns false are dropped.
            if (item.isValid()) {
                items.add(new KFeaturedPresetListItem(getHostActivity(), item));
            }
        }
        // setItems copies the items into the adapter and runs its filter.
        adapter.setItems(items);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.setCallbacks(null);
            adapter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is always shown here, even with no valid items, because the entries were loaded
        // synchronously above, so no empty message appears.
        showList(true);
    }
}
