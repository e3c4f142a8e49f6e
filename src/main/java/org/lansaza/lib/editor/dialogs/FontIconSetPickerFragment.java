/*
 * Dialog fragment that lets the user pick a font icon set and saves the chosen font file's path.
 * onCreateView builds the grid with the progress indicator showing and starts
 * FontIconSetLoaderTask. That task scans an "icons" folder under every config root, then under the
 * current context's file manager, for .ttf and .otf files, loading each with its JSON companion.
 * onPostExecute hands the loaded sets to the adapter and reveals the list. filesByName links each
 * loaded set's base name to its font file, so onIconSetSelected can find the path to save.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedList;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.icons.FontIconSet;
import org.lansaza.lib.utils.ScreenUtils;

/**
 * Fragment that holds the fonts picker.
 */
public class FontIconSetPickerFragment extends BaseDialogFragment implements
        FontIconSetPickerAdapter.FontIconSetPickerCallbacks {

    private static final String logTag = KLog.createTag(FontIconSetPickerFragment.class);

    private FontIconSetPickerAdapter adapter;
    private RecyclerView recyclerView;
    private View progressView;
    /**
     * Keyed by the font file name without its extension. The first file loaded under a name wins,
     * so config roots take precedence over the current file manager's folder.
     */
    private final HashMap<String/*name*/,KFile> filesByName = new HashMap<>();
    private final LinkedList<FontIconSet> iconSets = new LinkedList<>();

    @Override
    protected String getHelpUrl() {
        return "http://app-help.example/help/fonticons";
    }

    /**
     * Called when the fragment view is created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);
        recyclerView = root.findViewById(R.id.list);

        EditorActivity editor = getEditorActivity();
        // One column per 240dp of screen width, never fewer than 2: an 800dp screen gives 3
        // columns, and a 360dp screen gives 1, which is raised to 2.
        int columns = Math.max(2, ScreenUtils.getScreenWidthDp(getActivity()) / 240);
        GridLayoutManager layoutManager = new GridLayoutManager(editor, columns);
        layoutManager.k(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        progressView = root.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);


        recyclerView.setHasFixedSize(true);

        // The adapter is kept across view recreation and wired to this fragment as its callback
        // only once.
        if (adapter == null) {
            adapter = new FontIconSetPickerAdapter();
            adapter.setCallbacks(this);
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        new FontIconSetLoaderTask().execute();

        return root;
    }

    private void showContent(boolean show) {
        recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onIconSetSelected(FontIconSet iconSet) {
        // Looks the file up by the set's name; if none matches, the dialog closes without saving a
        // value.
        KFile file = filesByName.get(iconSet.getName());
        if (file != null) {
            saveValue(file.getManager().getPath());
        }
        closeDialog();
    }

    @SuppressLint("StaticFieldLeak")
    private class FontIconSetLoaderTask extends AsyncTask<Void, Void, Void> {

        private final LinkedList<FontIconSet> loadedSets = new LinkedList<>();

        /**
         * Accepts names ending in .ttf or .otf in any letter case and rejects null names.
         */
        private KFile.NameFilter fontFileFilter = name -> !(
                name == null
                || !(name.toLowerCase().endsWith(".ttf") || name.toLowerCase().endsWith(".otf"))
        );

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first so a repeated load does not keep names from an earlier scan, which
            // would make loadIconSets skip those files.
            filesByName.clear();
            for( String root : KConfig.getInstance(getEditorActivity()).getConfigFiles()) {
                KFileManager manager = new KFileManager(getEditorActivity(), root, "");
                KFile file = new KFile.Builder().setRoot(root).setFolder("icons").build();
                KFile[] files = file.listFiles(getEditorActivity(), fontFileFilter);
                loadIconSets(manager, files);
            }
            KFileManager manager = getKContext().getFileManager();
            KFile file = new KFile
                    .Builder()
                    .setRoot(manager.getRoot())
                    .setBase(manager.getBase())
                    .setFolder("icons")
                    .build();
            KFile[] files = file.listFiles(getEditorActivity(), fontFileFilter);
            loadIconSets(manager, files);
            return null;
        }

        private void loadIconSets(KFileManager manager, KFile[] files) {
            for (KFile file : files) {
                // Strips only the last extension, so "Icons.v2.ttf" becomes "Icons.v2".
                String nameNoExtension = file.getName().replaceAll("\\.[^\\.]*$", "");
                if (!filesByName.containsKey(nameNoExtension)) {
                    KFile jsonFile = FontIconSet.getJsonFile(file.getPath());
                    try {
                        // A failed load is logged and the file skipped. Its name stays out of
                        // filesByName, so a later file with the same base name can still be tried.
                        FontIconSet iconSet = FontIconSet.load(manager.toFile(jsonFile), manager.toFile(file));
                        loadedSets.add(iconSet);
                        filesByName.put(nameNoExtension, file);
                    } catch (Exception e) {
                        KLog.error(logTag, "Unable to create iconset", e);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after loading; the fragment's list is replaced with this
            // task's results before the adapter and visibility are updated.
            iconSets.clear();
            iconSets.addAll(loadedSets);
            adapter.setIconSets(iconSets);
            showContent(true);
        }
    }


}
