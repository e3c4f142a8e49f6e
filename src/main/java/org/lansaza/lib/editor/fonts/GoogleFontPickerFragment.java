/*
 * Font picker fed by a remote font list. onActivityCreated starts DownloadFontListTask, and
 * populateFontList turns its result into items, a category list and the starting query. Each
 * family yields one grouped item whose variantCount is its file count, plus one item per file with
 * count 0 when it has several files. The adapter filter picks between these from the query string.
 * Tapping a multi-file group shows its variants; tapping any other item downloads it, stores the
 * file, sets the picker's value and goes back.
 */
package org.lansaza.lib.editor.fonts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.a.a.l;
import b.h.a.f_2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import k.a.a.b.g_2;
import k.c.a.p;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.Dialogs;
import org.lansaza.lib.utils.GSONHelper;
import org.lansaza.lib.utils.HTTPCall;
import org.lansaza.lib.utils.MenuBuilder;

public class GoogleFontPickerFragment extends FontPickerFragment {
    private static final String tag = KLog.makeLogTag(GoogleFontPickerFragment.class);

    private String[] categories;

    @Override
    protected boolean isSortable() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // When the parent does not handle back, the view is replaced by LocalFontPickerFragment;
        // back is consumed either way.
        if (!super.onBackPressed()) {
            createFragmentBuilder(LocalFontPickerFragment.class)
                    .setFlags(1)
                    .replaceCurrent()
                    .show();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every call starts a new list fetch, whose result reaches populateFontList on the main
        // thread.
        new DownloadFontListTask().execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        new MenuBuilder(getHostActivity(), menu)
                .addItem(R.id.action_filter, R.string.action_filter, CommunityMaterial.Icon.cmd_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter dialog opens only after populateFontList has filled categories; before that
        // the item goes to the parent.
        if (item.getItemId() == R.id.action_filter && categories != null) {
            l.a_2 builder = new l.a_2(getHostActivity());
            builder.f(R.string.action_filter);
            builder.e(R.string.action_clear);
            builder.c(R.string.action_cancel);
            // Clearing returns to the grouped view, and picking a category filters with
            // 'category:' plus the chosen text.
            builder.d((dialog, which) -> setSearchQuery("family:grouped"));
            builder.a(categories);
            builder.a((dialog, itemView, position, text) -> setSearchQuery("category:" + String.valueOf(text)));
            builder.d();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void addSorters(LinkedList<ListSorter<FontPreviewItem>> sorters) {
        super.addSorters(sorters);
        sorters.addLast(new ListSorter<FontPreviewItem>(getString(R.string.sort_modified)) {
            @Override
            protected void sort(List<FontPreviewItem> items) {
                Collections.sort(items, new FontPreviewItemDateComparator());
            }
        });
    }

    @Override
    protected String getPrefix() {
        return "google_fonts";
    }

    @Override
    protected String getDefaultQuery() {
        // This is the same query populateFontList applies, so the list starts on the grouped
        // entries.
        return "family:grouped";
    }

    @Override
    public boolean a(View view, f_2<FontPreviewItem> adapter, FontPreviewItem item, int position) {
        // A row for one file downloads on tap, but only with storage permission; without it the
        // permission is requested and the user must tap again. A row for several files opens that
        // family's variants.
        if (item.getVariantCount() <= 1) {
            if (!Permission.externalStoragePermission.hasAllPermissions(getContext())) {
                Dialogs.requestFragmentPermission(this, Permission.externalStoragePermission);
            } else {
                downloadFont(item);
            }
        } else {
            setSearchQuery("family:" + item.getFamily());
        }
        return true;
    }

    @Override
    public boolean b(View view, f_2<FontPreviewItem> adapter, FontPreviewItem item, int position) {
        return false;
    }

    protected void setCategories(@NonNull ArrayList<String> categories) {
        this.categories = categories.toArray(new String[categories.size()]);
    }

    private void downloadFont(@NonNull FontPreviewItem item) {
        String fileName = item.getFileName();
        String url = item.getUrl();
        FontDownloader.getInstance(getHostActivity())
                .loadFont(getHostActivity(), fileName, url, new FontDownloader.FontCallback() {
                    @Override
                    public void onFontLoaded(@NonNull File file, @NonNull String fontName) {
                        try {
                            // Passes the cached file and a same-named File in the storage 'fonts'
                            // folder to k.a.a.a.b_2.a, then sets the value to the URI of
                            // fonts/<fontName> under the first config file. Any exception skips
                            // goBack and the snackbar.
                            k.a.a.a.b_2.a(file,
                                    new File(KEnv.getStorageFolder("fonts"), fontName));
                            String configName = KConfig.getInstance(getHostActivity()).getConfigFiles()[0];
                            setValue(new KFileManager(getContext(), configName, "")
                                    .fileBuilder("fonts", fontName)
                                    .build()
                                    .getUri());
                            goBack();
                            KEditorEnv.showSnackbarFromResource(getHostActivity(), R.string.font_downloaded);
                        } catch (Exception ex) {
                            KEnv.handleException(getHostActivity(), ex);
                        }
                    }
                });
    }

    private void populateFontList(@Nullable JsonObject json) {
        b.h.a.b.a.a_2<FontPreviewItem> itemAdapter = new b.h.a.b.a.a_2<>();
        ArrayList<String> categories = new ArrayList<>();
        // Queries: "family:grouped" shows grouped entries, "family:<name>" the variants
        // of a family, "category:<name>" grouped entries of a category
        itemAdapter.s()
                .a((item, constraint) -> {
                    // 'family:grouped' is tested first so it is not read as a family name. It
                    // keeps every item with a nonzero variantCount, including single-file families
                    // whose count is 1.
                    if (g_2.d("family:grouped", constraint)) {
                        return item.getVariantCount() != 0;
                    } else if (g_2.f(constraint, "family:")) {
                        // Only per-file items, with count 0, match here. substring(7) drops the 7
                        // characters of 'family:', so 'family:Sans' compares 'Sans' with each
                        // family through g_2.d.
                        if (item.getVariantCount() > 0) {
                            return false;
                        }
                        constraint = constraint != null ? constraint.toString().substring(7) : "";
                        return g_2.d(item.getFamily(), constraint);
                    }
                    else if (g_2.f(constraint, "category:")) {
                        // Only grouped items match here; substring(9) drops the 9 characters of
                        // 'category:'.
                        if (item.getVariantCount() == 0) {
                            return false;
                        }
                        constraint = constraint != null ? constraint.toString().substring(9) : "";
                        return g_2.d(item.getCategory(), constraint);
                    } else {
                        // Any other text is a free search by family over the grouped items.
                        return item.getVariantCount() != 0 && g_2.b(item.getFamily(), constraint);
                    }
                });
        // A null json from a failed fetch still sets the adapter, categories and query, which
        // leaves an empty list.
        if (json != null && json.has("items")) {
            JsonArray array = json.getAsJsonArray("items");
            k.c.a.e.b_2 lmFormatter = k.c.a.e.a_2.a("yyyy-MM-dd");
            for (int i = 0; i < array.size(); i++) {
                JsonObject font = array.get(i).getAsJsonObject();
                // Entries lacking any of these three fields are skipped with a warning, and the
                // rest of the list still loads.
                if (!font.has("family")
                        || !font.has("files")
                        || !font.has("lastModified")) {
                    KLog.warn(tag, "Invalid font at index: " + i);
                    continue;
                }
                String family = font.a("family").getAsString();
                String category = GSONHelper.getString(font, "category");
                k.c.a.b_2 lastModified = p
                        .a(GSONHelper.getString(font, "lastModified"), lmFormatter)
                        .tb();
                // Categories keep first-seen order without repeats; this list feeds the filter
                // dialog.
                if (!TextUtils.isEmpty(category) && !categories.contains(category)) {
                    categories.add(category);
                }
                JsonObject files = font.getAsJsonObject("files");
                int j = 0;
                for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                    // Example: files {regular, italic, 700} give one grouped item with style
                    // 'regular', variantCount 3 and the regular url, then three per-file items.
                    // Files {700} alone give only a grouped item with count 1, titled 'Family
                    // (700)'. Without 'regular', the first key is used.
                    if (j == 0) {
                        String style = files.has("regular") ? "regular" : f.getKey();
                        itemAdapter.c(new FontPreviewItem(family)
                                .setVariantCount(files.size())
                                .setStyle(style)
                                .setCategory(category)
                                .setDate(lastModified)
                                .setUrl(files
                                        .a(style)
                                        .getAsString()));
                    }
                    if (files.size() > 1) {
                        itemAdapter.c(new FontPreviewItem(family)
                                .setStyle(f.getKey())
                                .setCategory(category)
                                .setDate(lastModified)
                                .setUrl(f.getValue().getAsString()));
                    }
                    j++;
                }
            }
        }
        setAdapter2(itemAdapter);
        setCategories(categories);
        // The query is set after the adapter, so its filter hides the per-file items from the
        // start.
        setSearchQuery("family:grouped");
    }

    private class DownloadFontListTask extends AsyncTask<Void, Void, JsonObject> {

        @Override
        protected JsonObject doInBackground(Void... voids) {
            try {
                // Runs off the main thread; any failure is logged, passed to KEnv.handleException
                // and turned into a null result.
                return HTTPCall.create(getHostActivity(),
                        "https://www.googleapis.com/webfonts/v1/webfonts?key=YOUR_API_KEY")
                        .fetchJson();
            } catch (Exception e) {
                KLog.error(tag, "Unable to download font list", e);
                KEnv.handleException(getHostActivity(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(@Nullable JsonObject json) {
            populateFontList(json);
        }
    }
}
