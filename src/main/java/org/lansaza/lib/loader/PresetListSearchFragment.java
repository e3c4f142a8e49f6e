/*
 * Shows the provider's items in a PresetListItemAdapter, filtered by a base mode from the
 * "base_filter" argument and by a text query. updateResults is the single path that binds data: it
 * waits until the host activity's PresetListProvider is loaded, builds the adapter once, attaches
 * it, applies the query and switches between the list and an empty message. onViewCreated,
 * setQuery, refresh and becoming visible each call it, because the provider may finish loading at
 * any of those points. onDestroyView drops the adapter, so the next view builds a fresh one.
 */
package org.lansaza.lib.loader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lansaza.lib.R;
import org.lansaza.lib.permission.Permission;

public class PresetListSearchFragment extends PresetListBaseFragment {

    private PresetListItemAdapter adapter;
    private int baseFilter;
    private String query;

    public PresetListSearchFragment() {
        this.baseFilter = 0;
        this.query = null;
    }

    /**
     * Returns quietly while the view or recycler is missing, or while the provider is missing or
     * not yet loaded; the progress indicator then stays visible until a later call gets through.
     */
    private void updateResults(View view) {
        if (view == null || getRecyclerView() == null) {
            return;
        }

        PresetListProvider loader = getHostActivity().getPresetListProvider();
        if (loader == null || !loader.isLoaded()) {
            return;
        }


        view.findViewById(R.id.progress).setVisibility(View.INVISIBLE);

        // Items are handed to the adapter here only when it is first created; after a provider
        // reload, refresh hands them over again.
        if (adapter == null) {
            adapter = new PresetListItemAdapter(getHostActivity(), baseFilter);
            adapter.setCallbacks(getHostActivity());
            adapter.setItems(loader.getItems());
        }

        if (getRecyclerView().getAdapter() == null) {
            getRecyclerView().setAdapter(adapter);
        }

        // Filtering runs on every call, so a changed query takes effect; an empty result leads
        // showList to the mode-specific message.
        adapter.setFilterQuery(query);
        showList(adapter.getItemCount() > 0);
    }


    /**
     * The base filter is stored in the arguments bundle so it survives fragment recreation;
     * onCreate reads it back and falls back to 0.
     */
    public static PresetListSearchFragment newInstance(int baseFilter) {
        PresetListSearchFragment fragment = new PresetListSearchFragment();
        Bundle args = new Bundle();
        args.putInt("base_filter", baseFilter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For an empty result in mode 1, the message says either that the exported list is empty or
     * that storage permission is needed. The button then requests the permission when a rationale
     * should be shown, and opens app settings otherwise. Every other mode shows the generic
     * empty-search message.
     */
    @Override
    protected void showList(boolean show) {
        super.showList(show);
        if (!show) {
            if (baseFilter == 1) {
                if (Permission.externalStoragePermission.hasAllPermissions(getContext())) {
                    setMessageResource(R.string.load_preset_exported_empty);
                } else {
                    String message = String.format("%s: %s",
                            getString(R.string.permission_required),
                            getString(R.string.permission_external_storage_rationale));
                    setMessageText(message);
                    if (Permission.externalStoragePermission.shouldShowRationale(getActivity())) {
                        showButton(R.string.permission_authorize,
                                view -> Permission.externalStoragePermission.requestPermission(this, Permission.externalStoragePermission.getId()));
                    } else {
                        showButton(R.string.permission_manage,
                                view -> Permission.openAppSettings(getContext()));
                    }
                }
            } else {
                setMessageResource(R.string.load_preset_search_empty);
            }
        }
    }

    protected void setQuery(String query) {
        this.query = query;
        updateResults(getView());
    }

    /**
     * updateResults may create the adapter first; the items are then passed again and refiltered
     * so that a provider reload shows up.
     */
    @Override
    protected void refresh() {
        super.refresh();
        updateResults(getView());
        PresetListProvider loader = getHostActivity().getPresetListProvider();
        if (loader != null && loader.isLoaded()) {
            adapter.setItems(loader.getItems());
            adapter.applyFilter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            baseFilter = getArguments().getInt("base_filter", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The divider is made visible only for base filter 0.
        if (view != null && this.baseFilter == 0) {
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the callbacks stops the old adapter from calling into the host activity after
        // the view is gone.
        super.onDestroyView();
        if (adapter != null) {
            adapter.setCallbacks(null);
            adapter = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateResults(getView());
    }

    /**
     * Becoming visible runs updateResults again, which picks up a provider that finished loading
     * while this fragment was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateResults(getView());
        }
    }
}
