/*
 * Loads preset categories and their files on a background thread, then fills the list, the
 * category spinner and the progress and content views. onPreExecute shows the progress view.
 * doInBackground builds the categories and scans each matching one for files into the shared items
 * and categories lists. onPostExecute hands both lists to the adapters and selects the spinner
 * entry at the index that loadFiles returned.
 */
package org.lansaza.lib.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.CrashHelper;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.PackageHelper;

/**
 * Main Preset list task loader
 */
public class PresetListAsyncTask extends AsyncTask<String, String, Integer> {

    private static final String TAG = KLog.makeLogTag(PresetListAsyncTask.class);

    /**
     * Set by loadFiles and checked together with an empty item list in showResults before the
     * warning dialog.
     */
    private boolean noFilesFound = false;
    ArrayList<PresetListItem> items = new ArrayList<>();
    /**
     * Index 0 is the "all" entry added first by loadCategories; loadFiles never scans it and sets
     * its count to the total number of items.
     */
    ArrayList<PresetListCategory> categories = new ArrayList<>();
    final Context context;
    final PresetListItemAdapter itemAdapter;
    final PresetListCategoryAdapter categoryAdapter;
    final Spinner categorySpinner;
    final View progressView;
    final View contentView;

    public PresetListAsyncTask(Context context, PresetListItemAdapter itemAdapter, PresetListCategoryAdapter categoryAdapter, Spinner categorySpinner, View progressView, View contentView) {
        this.context = context;
        this.itemAdapter = itemAdapter;
        this.categoryAdapter = categoryAdapter;
        this.categorySpinner = categorySpinner;
        this.progressView = progressView;
        this.contentView = contentView;
    }

    /**
     * Scans each category after index 0 whose filter matches packageScope and adds its files as
     * deletable items. With a specific scope it returns the index of the first matching category
     * right after scanning it, and that index becomes the spinner selection; otherwise it scans
     * all of them and returns 0.
     */
    private int loadFiles(String basePath, String fileExt, String packageScope) {
        // Look for the folders in system
        for (int i = 1; i < categories.size(); i++) {
            PresetListCategory cat = categories.get(i);
            if (cat.matchesFilter(packageScope)) {
                try {
                    KFileManager kFileManager = new KFileManager(context, cat.getAuthority(), null);

                    KFile[] externalFiles = kFileManager.listFiles(basePath, fileExt);
                    if (externalFiles.length > 0) {
                        cat.setCount(externalFiles.length);
                        for (KFile file : externalFiles) {
                            PresetListItem item = new PresetListItem(cat, file, true);
                            items.add(item);
                        }
                    }
                    // Overwritten for each scanned category, so after the loop it reflects only
                    // the last one: true when that category had no files and is not the SD
                    // authority.
                    noFilesFound = externalFiles.length == 0 && !KFile.isSdAuthority(cat.getAuthority());

                    // Example: scope "com.pack" stops at the first category whose package contains
                    // it, leaving the "all" count at 0.
                    if (!TextUtils.isEmpty(packageScope) && !packageScope.equals("org.lansaza.all"))
                        return i;

                } catch (Exception e) {
                    // A failing category is reported and the loop moves on to the next one.
                    CrashHelper.report(context, e);
                }
            }
        }
        categories.get(0).setCount(items.size());
        return 0;
    }

    /**
     * Order is fixed: the "all" entry, this app's wallpaper provider, each configured authority,
     * then each content provider answering the intent action. Providers without an authority are
     * logged and skipped; if the query throws, the earlier entries remain.
     */
    private void loadCategories(String kustomPackActionIntent) {
        KConfig config = KConfig.getInstance(context);
        categories.add(new PresetListCategory("org.lansaza.all", null));
        categories.add(new PresetListCategory(context.getPackageName(), "org.lansaza.wallpaper.provider"));
        for (String authority : config.getAuthorities()) {
            categories.add(new PresetListCategory(context.getPackageName(), authority));
        }

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(kustomPackActionIntent);
        try {
            List<ResolveInfo> packList = packageManager.queryIntentContentProviders(intent, 0);
            if (packList != null) {
                for (ResolveInfo info : packList) {
                    if (info.providerInfo == null || info.providerInfo.authority == null) {
                        KLog.warning(TAG, "Found activity with no provider at: " + info.toString());
                    } else {
                        categories.add(new PresetListCategory(info.providerInfo.packageName, info.providerInfo.authority));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Params are read in order as base path, file extension, intent action and package scope. A
     * null context returns 0 with both lists empty.
     */
    protected Integer loadInBackground(String... params) {
        if (context == null) {
            return 0;
        }
        String basePath = params[0];
        String fileExt = params[1];
        String kustomPackActionIntent = params[2];
        String packageScope = params[3];

        // Categories are loaded before the scope default is applied. An empty scope becomes
        // "org.lansaza.all", which matches every category.
        loadCategories(kustomPackActionIntent);
        if (TextUtils.isEmpty(packageScope)) {
            packageScope = "org.lansaza.all";
        }
        return loadFiles(basePath, fileExt, packageScope);
    }

    protected void showResults(Integer selected) {
        itemAdapter.setItems(items.toArray(new PresetListItem[items.size()]));

        categoryAdapter.clear();
        categoryAdapter.addAll(categories);
        // Categories are added to the adapter first, so the index from loadFiles points into a
        // filled spinner.
        categorySpinner.setSelection(selected);

        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        // The warning needs no items and noFilesFound, and appears only if one of two specific
        // packages is installed.
        if (items.size() == 0 && noFilesFound) {
            if (PackageHelper.isInstalled(context, "com.oasisfeng.greenify.pro") ||
                    PackageHelper.isInstalled(context, "com.oasisfeng.greenify")) {
                DialogHelper.create(context)
                        .setTitle(R.string.dialog_warning_title)
                        .setMessage(R.string.dialog_greenify)
                        .show();
            }
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        showResults(integer);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }
}
