/*
 * Tab that lists autosaved presets. The first time it becomes visible, it runs a background task
 * that scans the autosave folder under the config base paths for files with the host's preset
 * extension. The task wraps each file as a list item and hands the items to the adapter on the UI
 * thread. The fragment owns the item list, each task run refills it, and the visibility and
 * refresh calls decide when a scan runs.
 */
package org.lansaza.lib.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.loader.entry.KFilePresetListItem;
import org.lansaza.lib.loader.entry.PresetListItem;

public class PresetListAutosavedFragment extends PresetListBaseFragment {

    private PresetListItemAdapter adapter;

    /**
     * An AsyncTask can run only once, so this task starts PENDING and refresh replaces it for each
     * later load.
     */
    private AutosavedLoadTask loadTask = new AutosavedLoadTask();
    /**
     * The task fills this on the background thread; the UI thread reads it after onPostExecute and
     * when the tab is shown again.
     */
    private final LinkedList<PresetListItem> items = new LinkedList<>();

    public static PresetListAutosavedFragment newInstance() {
        return new PresetListAutosavedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter lives only until onDestroyView, so a recreated view builds a new one with
        // the host as its callbacks.
        if (adapter == null) {
            adapter = new PresetListItemAdapter(getHostActivity(), PresetListItemAdapter.MODE_AUTOSAVED);
            adapter.setCallbacks(getHostActivity());
        }
        if (getRecyclerView().getAdapter() == null) {
            getRecyclerView().setAdapter(adapter);
        }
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the tab is visible, the initial scan runs; later it re-shows the cached
        // items without rescanning.
        if (isVisibleToUser) {
            if (loadTask.getStatus().equals(AsyncTask.Status.PENDING)) {
                loadTask.execute();
            } else {
                showList(items.size() > 0);
            }
        }
    }

    @Override
    protected void showList(boolean show) {
        super.showList(show);
        if (getView() != null) {
            if (show) {
                // setItems copies the entries, so the next scan clearing items does not empty the
                // rows already shown.
                adapter.setItems(items);
            } else {
                setMessageResource(R.string.load_preset_autosaved_empty);
            }
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // A running scan is left alone; otherwise a fresh task replaces the finished one, since an
        // AsyncTask cannot be executed twice.
        if (!loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            loadTask = new AutosavedLoadTask();
            loadTask.execute();
        }
    }

    private class AutosavedLoadTask extends AsyncTask<Void,Void,Void> {

        @SuppressLint("MissingPermission")
        @Override
        protected Void doInBackground(Void... params) {
            KConfig config = KConfig.getInstance(getHostActivity());
            // Cleared first so each scan rebuilds the list instead of appending duplicates.
            items.clear();
            for (String basePath : config.getConfigFiles()) {
                // If the fragment loses its activity during the scan, the remaining base paths are
                // skipped, leaving a partial or empty list.
                if (getHostActivity() == null) {
                    continue;
                }
                KFile[] files = new KFile.Builder()
                        .setBasePath(basePath)
                        .setFolder("autosave")
                        .build()
                        .listFiles(getHostActivity(), getHostActivity().getPresetSpec().getFileExtension());

                for (KFile file : files) {
                    // Each file becomes an item carrying its base path, the autosave folder name
                    // and the file's last-modified time.
                    items.add(new KFilePresetListItem(getHostActivity(), basePath, file, "autosave", true, file.getFile().lastModified() ));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showList(items.size() > 0);
        }
    }
}
