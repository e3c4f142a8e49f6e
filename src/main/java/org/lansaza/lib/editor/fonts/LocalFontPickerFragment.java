/*
 * Lists the .ttf and .otf font files found in the "fonts" folder of each configured preset archive
 * and of the editor's current file location. It lets the user pick one of these fonts, add a font
 * from device storage, or delete one. A ScanFontListTask runs when the activity is created and
 * again on every resume. Its background step walks the config archives in order, then the file
 * manager's folder, and keeps only the first file of each name. Its UI-thread step sorts the
 * result and installs a new filtering adapter. Picking or adding a font stores the font's
 * normalized URI through setPickedValue and closes the dialog.
 */
package org.lansaza.lib.editor.fonts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import b.a.a.l;
import b.h.a.f_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import k.a.a.b.g_2;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.ListDialogFragment;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.Dialogs;
import org.lansaza.lib.utils.FilePicker;
import org.lansaza.lib.utils.MenuBuilder;

public class LocalFontPickerFragment extends FontPickerFragment {

    /**
     * Accepts names ending in .ttf or .otf in any letter case and rejects null names. The same
     * filter serves the archive scans and the storage file picker.
     */
    private static KFile.NameFilter fontFileFilter = name -> name != null &&
            (name.toLowerCase().endsWith(".ttf") || name.toLowerCase().endsWith(".otf"));

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume starts another scan, so a first display can run two tasks. Each task clears and
        // owns its own seen-name set, and each finished task calls setFontItems in turn.
        new ScanFontListTask().execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds two actions: a folder icon for adding a font from storage and a download action
        // that opens the online picker.
        MenuBuilder menuBuilder = new MenuBuilder(getEditorActivity(), menu);
        menuBuilder.addItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_folder);
        menuBuilder.addItem(R.id.action_global, R.string.action_download, CommunityMaterial.Icon.cmd_google);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_global) {
            // Opens GoogleFontPickerFragment with setPopCount(1) and preview enabled, and consumes
            // the event.
            createFragmentBuilder(GoogleFontPickerFragment.class)
                    .setPopCount(1)
                    .enablePreview()
                    .show();
            return true;
        }
        if (itemId == R.id.action_add) {
            // Without external storage permission, this branch only asks for the permission; no
            // file picker opens on this tap.
            if (!Permission.externalStoragePermission.hasAllPermissions(getContext())) {
                Dialogs.requestFragmentPermission(this, Permission.externalStoragePermission);
            } else {
                new FilePicker(file -> {
                    // The destination keeps the picked file's own name inside the public "fonts"
                    // directory.
                    File fontDest = new File(KEnv.getPublicDir("fonts"), file.getName());
                    try {
                        k.a.a.a.b_2.a(file, fontDest);
                        KConfig config = KConfig.getInstance(getEditorActivity());
                        // Resolves "fonts/<name>" through a file manager built on the first config
                        // file. An empty config array throws here, and the catch below reports it
                        // as an error toast.
                        KFileManager kfileManager = new KFileManager(getContext(), config.getConfigFiles()[0], "");
                        setPickedValue(kfileManager.getFile("fonts", file.getName()).getNormalized().toUriString());
                        closeDialog();
                        KEditorEnv.showSnackbarFromResource(getEditorActivity(), R.string.action_copied);
                    } catch (Exception e) {
                        // Any failure while copying or resolving is shown as an error toast, and
                        // the dialog stays open.
                        KEnv.showErrorToast(getEditorActivity(), e);
                    }
                }, (dir, name) -> fontFileFilter.accept(name)).show(getContext());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        new ScanFontListTask().execute();
    }

    /**
     * Builds a confirmation using the delete label, a prompt of that label followed by the family
     * and a question mark (for example "Delete Roboto?"), and the platform cancel and ok strings.
     * The confirm callback deletes the item's local file and removes the item from the list. The
     * method returns false.
     */
    @Override
    public boolean b(View view, f_2<FontPreviewItem> adapter, FontPreviewItem item, int position) {
        l.a_2 builder = new l.a_2(getEditorActivity());
        builder.f(R.string.action_delete);
        builder.a(String.format("%s %s?",
                getString(R.string.action_delete),
                item.getFamily()));
        builder.c(android.R.string.cancel);
        builder.e(android.R.string.ok);
        builder.d((dialog, which) -> {
            item.getLocalFile().delete();
            removeItem(item);
        });
        builder.d();
        return false;
    }

    @Override
    protected void addSorters(LinkedList<ListDialogFragment.ListSorter<FontPreviewItem>> sortOptions) {
        super.addSorters(sortOptions);
        // Appends a "sort by added" option after the inherited sorters, so their positions stay
        // unchanged.
        sortOptions.addLast(new ListDialogFragment.ListSorter<FontPreviewItem>(getString(R.string.sort_added)) {
            @Override
            protected void sort(List<FontPreviewItem> items) {
                Collections.sort(items, new FontPreviewItemDateComparator());
            }
        });
    }

    /**
     * Records use before picking: it sets the backing file's modification time to now when the
     * file exists, gives the item a fresh k.c.a.b_2 date, then stores the normalized URI, closes
     * the dialog and returns true.
     */
    @Override
    public boolean a(View view, f_2<FontPreviewItem> adapter, FontPreviewItem item, int position) {
        File file = item.getLocalFile().toFile();
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        item.setDate(new k.c.a.b_2());
        setPickedValue(item.getLocalFile().getNormalized().toUriString());
        closeDialog();
        return true;
    }

    /**
     * Sorts the given list in place by FontPreviewItem's natural order. It then builds a new
     * adapter whose filter accepts every item when g_2.a holds for the constraint and otherwise
     * returns g_2.b on the family and constraint. The adapter replaces the current one.
     */
    private void setFontItems(List<FontPreviewItem> fonts) {
        Collections.sort(fonts);
        b.h.a.b.a.a_2<FontPreviewItem> fontAdapter = new b.h.a.b.a.a_2<>();
        fontAdapter.s().a((item, constraint) -> {
            if (g_2.a(constraint)) {
                return true;
            }
            return g_2.b(item.getFamily(), constraint);
        });
        fontAdapter.a(fonts);
        setItemAdapter(fontAdapter);
    }

    @Override
    protected boolean isLocalSource() {
        return true;
    }

    @Override
    protected String getFontsKey() {
        return "local_fonts";
    }

    /**
     * Scans on a background thread and hands the list to setFontItems on the UI thread.
     */
    private class ScanFontListTask extends AsyncTask<Void, Void, List<FontPreviewItem>> {

        /**
         * Deduplicates by bare file name, not by folder, so the first source holding a given name
         * wins.
         */
        private final HashSet<String> seenPaths = new HashSet<>();

        @Override
        protected List<FontPreviewItem> doInBackground(Void... params) {
            seenPaths.clear();
            List<FontPreviewItem> fonts = new ArrayList<>();

            // Treated as false when no render module is present, which makes the items below fall
            // into the "Preset" category.
            boolean inKomponent = getRenderModule() != null && getRenderModule().inKomponent();
            String[] configFiles = KConfig.getInstance(getEditorActivity()).getConfigFiles();

            // Archives are scanned in config order, so an earlier archive wins a name clash. Items
            // from these archives get no category.
            for (String presetPath : configFiles) {
                KFile[] localFiles = new KFile.Builder()
                        .setArchive(presetPath)
                        .setPath("fonts").build()
                        .listFiles(getEditorActivity(), fontFileFilter);

                for (KFile localFile : localFiles) {
                    if (!markSeen(localFile.getName())) {
                        fonts.add(new FontPreviewItem(localFile.getName()).setLocalFile(localFile));
                    }
                }
            }

            // The editor's own archive and base path come last. Their fonts appear only when no
            // config archive already supplied the same name, and they are tagged "Komponent"
            // inside a komponent and "Preset" otherwise.
            KFileManager fileManager = getKContext().getFileManager();
            KFile[] files = new KFile.Builder()
                    .setArchive(fileManager.getArchive())
                    .setBasePath(fileManager.getBasePath())
                    .setPath("fonts").build()
                    .listFiles(getEditorActivity(), fontFileFilter);

            for (KFile localFile : files) {
                if (!markSeen(localFile.getName())) {
                    fonts.add(new FontPreviewItem(localFile.getName())
                            .setLocalFile(localFile)
                            .setCategory(inKomponent ? "Komponent" : "Preset"));
                }
            }

            return fonts;
        }

        @Override
        protected void onPostExecute(List<FontPreviewItem> fonts) {
            if (fonts != null) {
                setFontItems(fonts);
            }
        }

        // Returns true if the path was already seen, otherwise records it
        private synchronized boolean markSeen(String path) {
            boolean seen = seenPaths.contains(path);
            if (!seen) {
                seenPaths.add(path);
            }
            return seen;
        }
    }

}
