/*
 * Lets the user browse presets in one folder and hands the chosen one back to the caller as a
 * result. onCreate reads the folder, extension, featured URI and provider from intent extras,
 * builds a PresetLoader, and shows a FeaturedFragment. Search text, search intents and category or
 * filter items all go through applySearchFilter, which adds a single reused PresetSearchFragment
 * under the tag SEARCH. currentFilter, lastSubmittedFilter and lastFilterQuery are shared state
 * that onBackPressed uses to step back to the last remembered filter. RefreshPresetsTask reloads
 * presets in the background on resume, on license changes and after imports, then refreshes the
 * visible PresetListFragments.
 */
package org.lansaza.lib.loader;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.lansaza.app.LicensedActivity;
import org.lansaza.billing.LicenseState;
import org.lansaza.config.LicenseConfig;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.UiHelper;
import org.lansaza.lib.loader.items.CategoryItem;
import org.lansaza.lib.loader.items.FilterItem;
import org.lansaza.lib.loader.items.LinkItem;
import org.lansaza.lib.loader.items.PresetItem;
import org.lansaza.lib.loader.items.PresetListItem;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.task.ProgressTask;
import org.lansaza.lib.utils.FilePickerDialog;
import org.lansaza.lib.utils.FileUtils;
import org.lansaza.lib.utils.IdGenerator;
import org.lansaza.lib.utils.MenuHelper;
import org.lansaza.lib.utils.PermissionUtils;
import org.lansaza.lib.utils.StringUtils;

public class PresetListActivity extends LicensedActivity implements
        PresetListHost,
        SearchView.OnCloseListener,
        SearchView.OnQueryTextListener,
        View.OnFocusChangeListener,
        View.OnClickListener {

    /**
     * Taken from IdGenerator when the class is loaded, so every use in one process sees the same
     * code.
     */
    public static final int REQUEST_CODE = IdGenerator.next();

    private static final String TAG = KLog.makeTag(PresetListActivity.class);

    /**
     * Folder extra; it sets the title, the loader's scope and the destination of imported files.
     */
    private String folder;

    /**
     * Search extra from the launching intent, exposed through getSearchQuery and passed to the
     * store.
     */
    private String searchQuery;

    /**
     * Title form of folder, used as the display query whenever a filter is applied without one.
     */
    private String folderTitle;

    private PresetLoader presetLoader;

    /**
     * Kept so onClose and onClick can toggle the search action's visibility after the menu is
     * built.
     */
    private Menu menu;

    /**
     * Null until onCreateOptionsMenu runs, which is why onBackPressed and onFocusChange check it.
     */
    private MenuItem searchMenuItem;

    /**
     * One instance is reused across searches, so each new filter only calls setFilter on it.
     */
    private PresetSearchFragment searchFragment;

    /**
     * Filter of the last submitted search, category or remembered filter; onBackPressed returns to
     * it.
     */
    private String lastSubmittedFilter;

    /**
     * Filter currently applied, which includes text typed but not yet submitted.
     */
    private String currentFilter;

    /**
     * Display query paired with lastSubmittedFilter and restored together with it.
     */
    private String lastFilterQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kw_activity_preset_list);

        searchQuery = getIntent().getStringExtra("org.lansaza.extra.preset.SEARCH");
        folder = getIntent().getStringExtra("org.lansaza.extra.preset.FOLDER");
        String extension = getIntent().getStringExtra("org.lansaza.extra.preset.EXTENSION");
        String featured = getIntent().getStringExtra("org.lansaza.extra.preset.FEATURED");
        String providerName = getIntent().getStringExtra("org.lansaza.extra.preset.PROVIDER");

        // Computed once, so later filters with an empty query all show this same title.
        folderTitle = StringUtils.toTitle(folder);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().m(true);
        getSupportActionBar().n(false);
        getSupportActionBar().setElevation(0);

        // Created before any refresh task can run; onResume and onLicenseStateChanged both call
        // load on it.
        presetLoader = new PresetLoader(this, providerName, folder, extension);

        Fragment fragment = new FeaturedFragment();
        Bundle args = new Bundle();
        args.putString("featured_uri", featured);
        args.putString("extension", extension);
        fragment.setArguments(args);

        // After the activity is recreated, the fragment registered as SEARCH is reused instead of
        // creating a second one.
        searchFragment = (PresetSearchFragment) getSupportFragmentManager().e("SEARCH");
        if (searchFragment == null) {
            searchFragment = PresetSearchFragment.newInstance(0);
        }

        FragmentTransaction trans = getSupportFragmentManager().b();
        trans.l(R.id.content,
                fragment, null);
        trans.e();

        // The launching intent may itself be a search, which then opens straight into results.
        handleSearchIntent(getIntent());
    }

    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // A system search uses its text both as filter and as display query, and it becomes
            // the restore point for back navigation.
            applySearchFilter(query, query, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuHelper menuHelper = new MenuHelper(this, menu);
        menuHelper.addItem(R.id.action_search,
                R.string.action_search, CommunityMaterial.Icon.cmd_magnify, 2);
        menuHelper.addItem(R.id.action_import,
                R.string.action_import, CommunityMaterial.Icon.cmd_folder, 2);
        menuHelper.addItem(R.id.action_new,
                R.string.action_new, CommunityMaterial.Icon.cmd_file, 2);
        menuHelper.addItem(R.id.action_list_normal,
                R.string.action_list_normal, CommunityMaterial.Icon.cmd_view_column, 2);
        menuHelper.addItem(R.id.action_list_dense,
                R.string.action_list_dense, CommunityMaterial.Icon.cmd_view_array, 2);

        AppSettings layoutPrefs = AppSettings.get(this);
        // Exactly one toggle is visible, the one for the layout not in use; with the dense list
        // on, only the normal option shows.
        menu.findItem(R.id.action_list_dense).setVisible(!layoutPrefs.isDenseList());
        menu.findItem(R.id.action_list_normal).setVisible(layoutPrefs.isDenseList());

        this.searchMenuItem = menu.findItem(R.id.action_search);

        // A fresh SearchView is created every time the menu is built, and the activity is
        // registered as its listener only when SearchManager is available.
        searchMenuItem.setActionView(new SearchView(this));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.S(this);
            searchView.R(this);
            searchView.T(this);
            searchView.Q(this);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            getAnalytics().logEvent("new");
            setResult(Activity.RESULT_OK, new Intent("org.lansaza.extra.preset.RESULT", Uri.parse("new://")));
            finish();
        } else if (item.getItemId() == R.id.action_store) {
            getAnalytics().logEvent("store");
            UiHelper.openStore(this, searchQuery);
        } else if (item.getItemId() == R.id.action_import) {
            getAnalytics().logEvent("import");
            if (!Permission.STORAGE.isGranted(this)) {
                PermissionUtils.request(this, Permission.STORAGE);
            } else {
                // The picked file is copied into this activity's folder under the same name, and
                // CopyPresetTask reloads the list afterwards.
                new FilePickerDialog(sourceFile -> {
                            File destinationFile = new File(KEnv.getStorageDir(folder), sourceFile.getName());
                            new CopyPresetTask().execute(sourceFile, destinationFile);
                        },
                        (dir, name) -> name.toLowerCase()
                                .matches(".*\\.(k...)(\\.zip)?(/.*)?"))
                        .show(this);
            }

        } else if (item.getItemId() == R.id.action_list_dense || item.getItemId() == R.id.action_list_normal) {
            getAnalytics().logEvent("change_layout");
            // The new layout is saved first, so fragments read it in onLayoutChanged, and
            // invalidateOptionsMenu then swaps which toggle is visible.
            AppSettings.get(this).setDenseList(item.getItemId() == R.id.action_list_dense);
            for (Fragment f : getSupportFragmentManager().j()) {
                if (f instanceof PresetListFragment) {
                    ((PresetListFragment) f).onLayoutChanged();
                }
            }
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    private void applySearchFilter(String filter, String query, boolean firstThisQuery) {
        // Callers that pass no query fall back to the folder title, so the display never shows an
        // empty query.
        if (TextUtils.isEmpty(query)) {
            query = folderTitle;
        }

        this.currentFilter = filter;

        searchFragment.setFilter(filter);

        FragmentManager sm = getSupportFragmentManager();
        // Only submitted searches, categories and remembered filters move the back-navigation
        // restore point; typed text does not.
        if (firstThisQuery) {
            this.lastSubmittedFilter = this.currentFilter;
            this.lastFilterQuery = query;
        }
        KLog.debug(TAG, "Search filter set to %s", filter);
        if (!TextUtils.isEmpty(filter)) {
            // The search fragment is added only when e("SEARCH") returns null, so repeated
            // keystrokes keep one instance.
            if (sm.e("SEARCH") == null) {
                FragmentTransaction trans = getSupportFragmentManager().b();
                trans.l(R.id.content, searchFragment, "SEARCH");
                trans.d(null);
                trans.e();
            }
        } else {
            // An empty filter calls o() only when g() is above zero, and collapses the search
            // item.
            if (getSupportFragmentManager().g() > 0) {
                getSupportFragmentManager().o();
                searchMenuItem.collapseActionView();
            }
        }
    }

    @Override
    public void onLicenseStateChanged(@NotNull LicenseState state, boolean changed) {
        super.onLicenseStateChanged(state, changed);
        // Reloads with force true on every callback, whether or not the state changed.
        new RefreshPresetsTask().execute(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean i(String query) {
        // Typed text becomes the filter with a null query, so the title falls back to folderTitle
        // and the restore point stays put.
        applySearchFilter(query, null, false);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean l(String query) {
        applySearchFilter(query, null, false);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onClose() {
        // Undoes onClick hiding the search action; returning false leaves the SearchView's own
        // close handling in place.
        MenuHelper.setVisibility(menu, R.id.action_search, true);
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        boolean resolved = false;
        // Example: after choosing category A, then typing foo, pressing back restores A instead of
        // leaving; pressing back again, when the filters are equal, falls through to the default
        // handling.
        if (!TextUtils.isEmpty(currentFilter)
                && !TextUtils.isEmpty(lastSubmittedFilter)
                && !currentFilter.equals(lastSubmittedFilter)) {
            applySearchFilter(lastSubmittedFilter, lastFilterQuery, false);
            resolved = true;
        }
        if (!resolved) {
            super.onBackPressed();
            // When g() reaches zero, all filter state is cleared so the next search starts fresh.
            if (getSupportFragmentManager().g() == 0) {
                currentFilter = null;
                lastSubmittedFilter = null;
                lastFilterQuery = null;
            }
        }
        // Runs on both branches, so the search box is collapsed and emptied whenever g() is zero.
        if (getSupportFragmentManager().g() == 0 && searchMenuItem != null) {
            searchMenuItem.collapseActionView();
            ((SearchView) searchMenuItem.getActionView()).setQuery("", false);
            ((SearchView) searchMenuItem.getActionView()).P(true);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (searchMenuItem != null) {
            // Collapses the search field when it loses or gains focus while no filter has been
            // entered.
            if (searchMenuItem.isActionViewExpanded()
                    && TextUtils.isEmpty(currentFilter)) {
                searchMenuItem.collapseActionView();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces a reload on every resume, so files changed outside the activity show up on
        // return.
        new RefreshPresetsTask().execute(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    public void reloadPresets(boolean force) {
        new RefreshPresetsTask().execute(force);
    }

    public PresetLoader getPresetLoader() {
        return presetLoader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presetLoader != null) {
            // The loader is released here because it lives as long as the activity.
            presetLoader.release();
        }
        Glide.c(this).b();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.action_search) {
            // Hides the search icon while the field is open; onClose shows it again.
            MenuHelper.setVisibility(menu, R.id.action_search, false);
            getAnalytics().logEvent("search");
        }
    }

    private class CopyPresetTask extends ProgressTask {

        CopyPresetTask() {
            super(PresetListActivity.this, R.string.action_import);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task returns the exception it caught, or null, so onPostExecute can decide
            // between a message and an error.
            Exception exception = null;
            try {
                File sourceFile = (File) params[0];
                File destinationFile = (File) params[1];
                // Copying is refused when a file is missing or unreadable, or when source and
                // destination are the same path; every refusal reports the same readability error.
                if (sourceFile != null && destinationFile != null &&
                        sourceFile.exists() && sourceFile.canRead() &&
                        !sourceFile.getAbsolutePath().equals(destinationFile.getAbsolutePath())) {
                    FileUtils.copy(sourceFile, destinationFile);
                } else {
                    throw new RuntimeException("Source file not readable");
                }
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Object result) {
            Throwable resultException = (Throwable) result;
            super.onPostExecute(resultException);
            if (resultException == null) {
                UiHelper.showMessage(PresetListActivity.this, R.string.action_copied);
                // The copied preset becomes visible only after this forced reload.
                reloadPresets(true);
            } else {
                UiHelper.showError(PresetListActivity.this, resultException);
            }
        }
    }

    /**
     * Task that refreshes the list of presets
     */
    private class RefreshPresetsTask extends AsyncTask<Boolean, Void, Void> {


        protected void refreshFragments() {
            // Only visible PresetListFragments are refreshed, and this runs on the main thread
            // after loading completes.
            List<Fragment> fragments = getSupportFragmentManager().j();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f instanceof PresetListFragment) {
                        if (f.isVisible()) {
                            ((PresetListFragment) f).refresh();
                        }
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // Each execute call passes exactly one Boolean, the force flag that reaches load.
            presetLoader.load(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            refreshFragments();
        }
    }

    /**
     * Returns the preset via result.
     *
     * @param presetItem the preset item to return
     */
    private void returnPresetResult(PresetItem presetItem) {
        // The action string marks the intent as a preset result, and the preset's URI is its data.
        Intent resultIntent = new Intent(
                "org.lansaza.extra.preset.RESULT",
                presetItem.getPreset().getUri());
        // The extra is added only when the item asks for its archive to be restored, so callers
        // can treat a missing extra as false.
        if (presetItem.shouldRestoreArchive()) {
            resultIntent.putExtra("org.lansaza.extra.RESTORE_ARCHIVE", true);
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onItemClick(PresetListItem presetItem) {
        getAnalytics().logEvent("preset_item");
        LicenseConfig kc = LicenseConfig.Companion.getInstance(this);
        // Without a pro license a pro item shows the upgrade screen and does nothing more.
        if (presetItem.requiresPro() && !kc.isPro()) {
            showUpgrade();
        }
        if (presetItem.requiresPro() && !kc.isPro()) {
            return;
        }

        if (presetItem instanceof PresetItem) {
            PresetItem pi = (PresetItem) presetItem;
            KLog.info(TAG, "Loading %s", pi.getPreset().getName());
            // A version warning requires confirmation first; only the callback given to A returns
            // the preset.
            if (pi.hasVersionWarning()) {
                d.a.a.g_2.a builder = new d.a.a.g_2.a(this);
                builder.F(R.string.dialog_warning_title);
                builder.f(R.string.dialog_import_version);
                d.a.a.g_2.a dialogBuilder = builder
                        .v(android.R.string.cancel);
                dialogBuilder.B(android.R.string.ok);
                dialogBuilder.A(((dialog, which) -> {
                    returnPresetResult(pi);
                }));
                dialogBuilder.D();
            } else {
                returnPresetResult(pi);
            }
        } else if (presetItem instanceof CategoryItem) {
            CategoryItem fi = (CategoryItem) presetItem;
            // Categories always become the restore point, whereas filter items do so only when
            // shouldRemember is true.
            applySearchFilter(fi.getFilter(), fi.getTitle(), true);
        } else if (presetItem instanceof FilterItem) {
            FilterItem li = (FilterItem) presetItem;
            applySearchFilter(li.getFilter(), li.getTitle(), li.shouldRemember());
        } else if (presetItem instanceof LinkItem) {
            LinkItem li = (LinkItem) presetItem;
            // Link items open externally, and item types not covered here are ignored.
            UiHelper.openLink(this, li.getLink());
        }
    }

    @Override
    @NotNull
    public String getPageName() {
        return "loader";
    }
}
