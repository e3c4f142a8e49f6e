/*
 * Hosts the preset editor screen, with a settings fragment pane and a preview fragment, and drives
 * loading and saving of the current preset through the preset manager. onResume chooses what to
 * load from the launching intent: a preset URI, a blocked import or the last state. It then
 * subscribes to the manager's state events on the main thread, and onPause disposes that
 * subscription and drops caches. State events show or dismiss the progress dialog, rebuild the
 * fragment stack after a changed load and trigger requirement validation. Validation collects
 * requirements on a background thread and reports pending ones by publishing them or in a
 * snackbar.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.lansaza.config.DebugLicenseProvider;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.caching.KFileCache;
import org.lansaza.lib.preset.validation.RequirementValidator;
import org.lansaza.lib.preset.validation.ValidationRequirementSet;
import org.lansaza.lib.preset.validation.ValidationResult;
import org.lansaza.lib.remoteconfig.RemoteConfig;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.editor.preview.PreviewFragment;
import org.lansaza.lib.utils.AnalyticsTracker;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.PackageUtils;
import navigation.ScreenNameProvider;

@AndroidEntryPoint(BasePreferenceActivity.class)
abstract public class EditorActivity extends Hilt_EditorActivity
        implements FragmentManager.OnBackStackChangedListener, ScreenNameProvider, ContentChangeListener {

    private static final String TAG = AppLogger.tagFor(EditorActivity.class);

    /**
     * Tags used to find the preview and root settings panes again after onCreate or a changed load
     * has added them.
     */
    public static final String PREVIEW_FRAGMENT_TAG = "fragment_preview";
    public static final String ROOT_SETTINGS_FRAGMENT_TAG = "fragment_root_settings";

    /**
     * Put on the launching intent once onResume has consumed its preset URI extra.
     */
    public static final String EXTRA_PRESET_LOADED = "org.lansaza.extra.PRESET_LOADED";
    public static final String EXTRA_RESTORE_ARCHIVE = "org.lansaza.extra.RESTORE_ARCHIVE";

    /**
     * Filled by injection before use; onResume asks it whether the package providing a preset URI
     * may import.
     */
    @Inject RemoteConfig remoteConfig;
    /**
     * Created in onResume only when absent or disposed, and disposed in onPause, so state events
     * are handled only while resumed and by one subscription at a time.
     */
    private Disposable stateSubscription = null;
    /**
     * Built around this activity as its content listener, registered in onResume and unregistered
     * in onPause.
     */
    private final ContentUpdateReceiver lifecycleCallbacks = new ContentUpdateReceiver(this);
    /**
     * Holds the most recent progress dialog; showProgressDialog reuses it only while it is still
     * showing.
     */
    private MaterialDialog progressDialog;

    private EditorPresetManager getController() {
        return EditorPresetManager.getInstance(this);
    }

    private void onSaveConfirmed(MaterialDialog dialog, DialogAction which) {
        // Save chosen in the back-press dialog, passing updatePreset true.
        save(true);
    }

    private void onDiscardConfirmed(MaterialDialog dialog, DialogAction which) {
        // Clearing the manager's state before finishing drops the pending edits the back-press
        // dialog was asking about.
        getController().clearState();
        finish();
    }

    private void onRestoreOptionSelected(MaterialDialog dialog,
            View itemView,
            int pos,
            CharSequence selection) {
        // Position 0 is the default entry that showRestoreDialog adds first, so restore points are
        // offset by one; for example tapping the third row (pos 2) loads restore point 1.
        if (pos == 0) {
            getController().loadPreset(true);
        } else {
            getController().loadRestorePoint(pos - 1);
        }
    }

    private void onRestoreConfirmed(MaterialDialog dialog, DialogAction which) {
        try {
            // The positive button saves the current preset with the first two flags set; a failure
            // is toasted and logged rather than thrown out of the dialog callback.
            getController().saveCurrentPreset(true, true, false, null);
        } catch (Exception e) {
            AppEnvironment.showErrorToast(this, e);
            AppLogger.warnWithException(TAG, "Unable to save state", e);
        }
    }

    /**
     * Runs off the main thread from validateRequirements. Merges the preset's own requirements
     * with any a subclass adds, then stores three values under fixed keys that
     * handleValidationResult reads back: the full set, the last stored result and the part not yet
     * satisfied.
     */
    private HashMap collectValidationRequirements() throws Exception {
        HashMap result = new LinkedHashMap();
        RequirementValidator validator = new RequirementValidator();
        validator.addRequirements(getRenderPreset().getValidationRequirements());
        // The subclass hook runs after the preset's requirements are added, so its additions join
        // the same set.
        onEditorHelperCreated(validator);
        result.put("allRequirements", validator.getRequirements());
        result.put("lastResult", getEditorConfig().getLastValidationResult());
        result.put("pendingRequirements",
                validator.getRequirements().withoutSatisfied(EditorActivity.this));
        return result;
    }

    private void onValidationFixNow(ValidationRequirementSet requirements, View v) {
        publishRequirements(requirements);
    }

    /**
     * Runs on the main thread with the map built by collectValidationRequirements; the string keys
     * here must match the ones used there.
     */
    private void handleValidationResult(boolean uploadRequest, boolean permissionsChanged,
            HashMap maps) throws Throwable {
        ValidationResult lastResult = (ValidationResult) maps.get("lastResult");
        ValidationRequirementSet allRequirements = (ValidationRequirementSet) maps.get(
                "allRequirements");

        ValidationRequirementSet pendingRequirements =
                (ValidationRequirementSet) maps.get("pendingRequirements");
        // Nothing is reported unless both sets were collected.
        if (allRequirements == null || pendingRequirements == null) {
            return;
        }

        // With no earlier result the requirements count as satisfied before, so a first upload
        // request can publish them at once.
        boolean wasSatisfied = lastResult == null || lastResult.isSatisfiedBy(
                EditorActivity.this, allRequirements);
        if (pendingRequirements.isNotEmpty()) {
            // Publishes directly when an upload request follows a satisfied state, or when any
            // pending item is critical, unless permissions just changed; for example uploadRequest
            // true, wasSatisfied false and no critical item falls through to the snackbar.
            if (((uploadRequest && wasSatisfied) || pendingRequirements.hasCritical())
                    && !permissionsChanged) {
                publishRequirements(allRequirements);
            } else {
                String message = String.format("%s: %s",
                        getString(R.string.dialog_requirements_title),
                        pendingRequirements.toDisplayString(EditorActivity.this));
                // The indefinite snackbar stays until dismissed; its action publishes the full
                // set, not only the pending items.
                Snackbar.make(findViewById(R.id.snackbar), message, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.action_fix_now, v ->
                                onValidationFixNow(allRequirements, v)
                        ).show();
            }
        }
    }

    private void onEditorStateChanged(@NonNull EditorPresetState event) {
        event.getState();
        // Each event first dismisses the dialog, so the LOADING and SAVING cases below always
        // build a new one and any other state leaves none on screen.
        dismissProgressDialog();
        switch (event.getState()) {
            case PRESET_SAVED:
                getController().reset();
                onPresetSaved();
                break;
            case PRESET_LOADED:
                getController().reset();
                onPresetLoaded(event.getPreset(), event.isChanged());
                break;
            case LOADING:
                showProgressDialog(R.string.editor_dialog_loading);
                break;
            case SAVING:
                showProgressDialog(R.string.editor_dialog_saving);
                break;
            case ERROR:
                IntentHelper.showError(this, event.getError());
                break;
            default:
                break;
        }
        // Subclasses see every event after the default handling, including states the switch
        // ignores.
        onPresetStateApplied(event);
    }

    private void showProgressDialog(int content) {
        // A dialog that was dismissed is not reused; a new indeterminate one replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setContent(content);
        } else {
            dismissProgressDialog();
            progressDialog = new MaterialDialog.Builder(this)
                    .progress(true, 0)
                    .content(content)
                    .build();
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                // Dismiss failures are swallowed because this runs from onPause and on every state
                // event.
                progressDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
    }

    public EditorFragmentLauncher buildEditorFragment(Class<? extends ModuleEditorFragment> fragment,
            RenderModule module) {
        return new EditorFragmentLauncher(this, fragment).setModule(module);
    }

    protected KContext getKContext() {
        return EditorContext.getInstance(this);
    }

    public EditorPrefs getEditorConfig() {
        return EditorPrefs.getInstance(this);
    }

    protected PreviewFragment getPreviewFragment() {
        // Null until the onCreate transaction has committed, so callers check for null.
        return (PreviewFragment) getSupportFragmentManager().findFragmentByTag(PREVIEW_FRAGMENT_TAG);
    }

    @NotNull
    @Override
    public String getScreenName() {
        return "editor";
    }

    @NotNull
    @Override
    public String getAnalyticsName() {
        return getScreenName();
    }

    /**
     * Subclasses add the requirements of their screen type on top of the preset's own.
     */
    protected void onEditorHelperCreated(@NonNull RequirementValidator validator) {
    }

    /**
     * Tells the user that the preset they opened comes from a source that may not be imported.
     */
    protected void onPresetImportBlocked() {
        IntentHelper.showSnackbarResource(this, R.string.editor_import_blocked);
    }

    protected void onPresetStateApplied(@NonNull EditorPresetState event) {
        // Default empty implementation
    }

    /**
     * Handles PRESET_LOADED events. A changed load pops the whole back stack and replaces the root
     * settings pane, so no open fragment keeps editing the old preset's modules; without changed
     * only the display is refreshed. The save reminder and validation run only for changed loads,
     * and each dialog shows once per key.
     */
    @MainThread
    public void onPresetLoaded(@Nullable KFile preset, boolean changed) {
        if (changed) {
            final FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Forces the pop to finish before the replace below is queued.
            fm.executePendingTransactions();
            ModuleEditorFragment root = buildEditorFragment(ModuleTabbedEditorFragment.class, null).create();
            // Allowing state loss lets the replace commit even if instance state was already
            // saved.
            fm.beginTransaction()
                    .replace(R.id.settings, root, EditorActivity.ROOT_SETTINGS_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }

        BrokerManager.getInstance(this).setVisible(true);
        if (getRenderPreset().getRootModule() != null) {
            getRenderPreset().getRootModule().refreshDisplay();
        }
        invalidateOptionsMenu();

        int loadPresetLoaded = R.string.load_preset_loaded;
        IntentHelper.showSnackbarResource(this, loadPresetLoaded);

        if (changed) {
            DialogHelper.create(this)
                    .setTitle(loadPresetLoaded)
                    .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE, "preset_save_reminder")
                    .setMessage(getString(R.string.load_preset_save_reminder))
                    .setPositiveButton(android.R.string.ok)
                    .show();
        }

        // Shows a one-time warning when a particular package is installed; the show-once key stops
        // it from repeating.
        if (PackageUtils.isPackageInstalled(this, "tw.fatminmin.xposed.minminguard")) {
            DialogHelper.create(this)
                    .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE, "widget_minminguard")
                    .setTitle(R.string.dialog_warning_title)
                    .setMessage(getString(R.string.dialog_minminguard))
                    .show();
        }

        DialogHelper.create(this)
                .setTitle(R.string.dialog_welcome_title)
                .setMessage(getString(R.string.dialog_welcome_desc))
                .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE, "welcome")
                .show();

        if (changed) {
            // permissionsChanged is true here, so pending requirements appear as a snackbar
            // instead of being published.
            validateRequirements(true, true);
        }

        ContentUpdater.getInstance().dispatchUpdate(ContentFlags.BIT_24);

        // Logged as load for a changed preset and as restore otherwise.
        logEvent(changed ? "load" : "restore", null);
    }

    public void onPresetSaved() {
        // Validation with permissionsChanged false, so pending requirements are published when the
        // earlier state was satisfied or an item is critical.
        validateRequirements(true, false);
        IntentHelper.showSnackbarResource(this, R.string.export_dialog_saved);
    }

    protected void applyRenderState(KContext.RenderState state) {
    }

    /**
     * Pops one entry when name is null; otherwise pops back to the named entry and keeps it, since
     * flag 0 is not inclusive.
     */
    public void popToFragment(String name) {
        FragmentManager fm = getSupportFragmentManager();
        if (name == null || (fm.getBackStackEntryCount() > 0
                && fm.getBackStackEntryAt(0) == null)) {
            fm.popBackStack();
        } else {
            fm.popBackStack(name, 0);
        }
    }

    /**
     * Rereads the size and page settings into the shared render state, passes that state to the
     * subclass hook, then redraws the root module if one exists.
     */
    public void refreshRenderContext() {
        EditorContext.getInstance(this).initRenderOptions();
        applyRenderState(getKContext().getRenderState());
        if (getRenderPreset() != null && getRenderPreset().getRootModule() != null) {
            getRenderPreset().getRootModule().refreshDisplay();
        }
    }

    public void save(boolean updatePreset) {
        saveState(updatePreset, null);
    }

    public void saveState(final boolean updatePreset, @Nullable String snapshot) {
        getController().saveCurrentPreset(false, false, updatePreset, snapshot);
    }

    public void updatePreviewModules(RenderModule[] modules) {
        if (getPreviewFragment() != null) {
            getPreviewFragment().selectRenderModules(modules);
        }
    }

    @Override
    public void onContentChanged() {
        // Runs on both pause and resume, so cached files and render data are rebuilt after each
        // gap in visibility.
        KFileCache.clearMemory();
        EditorContext.getInstance(this).invalidate();
    }

    public void showRestoreDialog() {
        // Row order matters: the default entry first, then the restore labels, which matches the
        // pos - 1 offset in onRestoreOptionSelected.
        List<CharSequence> items = new ArrayList<>();
        items.add(getString(R.string.editor_dialog_restore_default));
        Collections.addAll(items,
                EditorStateFiles.getRestoreLabels(this, getKContext().getRenderState()));
        new MaterialDialog.Builder(this)
                .title(R.string.action_restore)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.editor_dialog_restore_create)
                .items(items.toArray(new CharSequence[0]))
                .itemsCallback(this::onRestoreOptionSelected)
                .onPositive(this::onRestoreConfirmed)
                .show();
    }

    @SuppressLint("CheckResult")
    public void validateRequirements(boolean uploadRequest,
            final boolean permissionsChanged) {
        // Collection runs on a new-thread scheduler and the result is handled on the main thread;
        // errors are only logged.
        Single
                .fromCallable(this::collectValidationRequirements)
                .subscribeOn(AppSchedulers.newThreadScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        maps -> handleValidationResult(uploadRequest, permissionsChanged, maps),
                        e -> AppLogger.warnWithException(TAG,
                                "Unable to collect validation requirements", e));
    }

    @Override public int getDrawerItemId() {
        return 1003;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onBackPressed() {
        // Back is consumed when the drawer is open, when an expanded action view collapses, or
        // when the top back-stack fragment reports unsaved changes.
        boolean allow = true;
        if (isDrawerOpen()) {
            allow = false;
        } else if (getSupportActionBar() != null) {
            allow = !getSupportActionBar().collapseActionView();
        }

        if (allow && getSupportFragmentManager().getBackStackEntryCount() != 0) {
            // The top entry's name is used as a fragment tag, so the unsaved check only finds
            // fragments added with a tag equal to their back-stack name.
            String tag = getSupportFragmentManager()
                    .getBackStackEntryAt(
                            getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            Fragment topFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (topFragment instanceof HasUnsavedChanges) {
                allow = !((HasUnsavedChanges) topFragment).hasUnsavedChanges();
            }
        }

        if (!allow) {
            return;
        }

        // Only at the root, and only when the manager reports needsReload, does back ask to save
        // or discard; the neutral cancel button leaves the screen open.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getController()
                .needsReload()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.editor_dialog_title)
                    .content(R.string.editor_dialog_save)
                    .negativeText(R.string.editor_action_discard)
                    .neutralText(android.R.string.cancel)
                    .positiveText(R.string.action_save)
                    .onPositive(this::onSaveConfirmed)
                    .onNegative(this::onDiscardConfirmed)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // The title and preview state come from the top back stack fragment when it is an
        // ModuleEditorFragment. Otherwise they come from the root settings fragment.
        ModuleEditorFragment active = (ModuleEditorFragment)
                getSupportFragmentManager().findFragmentByTag(ROOT_SETTINGS_FRAGMENT_TAG);
        int entryIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (entryIndex >= 0) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(entryIndex);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(entry.getName());
            if (fragment instanceof ModuleEditorFragment) {
                active = (ModuleEditorFragment) fragment;
            }
        }
        if (active != null) {
            setEditorTitle(active.getTitle(this));
        }
        if (getPreviewFragment() != null && active != null) {
            getPreviewFragment().selectRenderModule(active.getModule());
        } else {
            AppLogger.error(TAG, "Either preview or current fragment are null!");
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared render state is refreshed before the content view and fragments are set up.
        refreshRenderContext();

        setContentView(R.layout.kw_activity_editor);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setEditorTitle(null);
        }

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them by tag.
        if (savedInstanceState == null) {
            ModuleEditorFragment root = buildEditorFragment(ModuleTabbedEditorFragment.class, null)
                    .create();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, root, ROOT_SETTINGS_FRAGMENT_TAG)
                    .replace(R.id.preview, new PreviewFragment(), PREVIEW_FRAGMENT_TAG)
                    .commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.info(TAG, "onDestroy");
        // In multi-process mode the broker singleton is dropped together with the activity.
        if (AppEnvironment.isMultiProcess()) {
            BrokerManager.clearInstance();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleCallbacks.unregister(this);
        if (AppEnvironment.isMultiProcess()) {
            // The broker is hidden only in multi-process mode, while onResume always marks it
            // visible.
            BrokerManager.getInstance(this).setVisible(false);
        }
        if (stateSubscription != null && !stateSubscription.isDisposed()) {
            stateSubscription.dispose();
        }
        dismissProgressDialog();
        onContentChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onContentChanged();
        lifecycleCallbacks.register(this);

        // A data URI is moved into the preset URI extra once and then cleared from the intent, so
        // it is not read again on a later resume.
        if (getIntent() != null && getIntent().getData() != null
                && !getIntent().hasExtra("kustom.extra.PRESET_URI")) {
            getIntent().putExtra("kustom.extra.PRESET_URI", getIntent().getData().toString());
            getIntent().setData(null);
        }

        if (getIntent() != null && getIntent().hasExtra("kustom.extra.PRESET_URI")) {
            String filePath = getIntent() != null ? getIntent().getStringExtra(
                    "kustom.extra.PRESET_URI") : null;
            // A missing or non-kfile URI loads an empty preset.
            if (filePath != null && KFile.isKfileUrl(filePath)) {
                DebugLicenseProvider debugLicenseProvider = DebugLicenseProvider.Companion.getInstance(this);
                KFile kFile = new KFile.Builder(filePath).build();
                // Skip restrictions if debug license is active
                if (!debugLicenseProvider.isDebugLicenseActive()) {
                    // Without the debug license, an existing file whose provider package is
                    // unknown or not allowed by remote config is blocked and the last preset loads
                    // instead; a file that does not exist still goes to loadFromSource.
                    String packageName = PackageUtils.getProviderPackage(this, kFile.getAuthority());
                    if (kFile.exists(this) && (
                            packageName == null || !remoteConfig.isPackageAllowed(packageName))) {
                        onPresetImportBlocked();
                        // The argument is true only when no root module has been loaded yet.
                        getController().loadPreset(getRenderPreset().getRootModule() == null);
                    } else {
                        AnalyticsTracker.getInstance(this)
                                .logPresetLoad(AppEnvironment.getEnvType().getExtension(),
                                        kFile);
                        getController().loadFromSource(kFile, false);
                    }
                } else {
                    AnalyticsTracker.getInstance(this)
                            .logPresetLoad(AppEnvironment.getEnvType().getExtension(), kFile);
                    getController().loadFromSource(kFile, false);
                }
            } else {
                getController().loadEmptyPreset();
            }
            if (getIntent() != null) {
                // The extra is removed and the loaded flag set, so a later resume takes the plain
                // loadPreset path.
                getIntent().removeExtra("kustom.extra.PRESET_URI");
                getIntent().putExtra(EXTRA_PRESET_LOADED, true);
            }
        } else {
            getController().loadPreset(getRenderPreset().getRootModule() == null);
        }

        // The snackbar appears only when tagging the clipboard contents reports true.
        if (ClipManager.getInstance(this).tagClipboardContents()) {
            IntentHelper.showSnackbarResource(this, R.string.action_imported);
        }

        BrokerManager.getInstance(this).setVisible(true);
        ContentUpdater.getInstance().dispatchUpdate(ContentFlags.VISIBILITY);

        // The guard keeps a single live subscription across repeated resumes.
        if (stateSubscription == null || stateSubscription.isDisposed()) {
            stateSubscription = EditorPresetManager.getInstance(this)
                    .getStateObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onEditorStateChanged);
        }
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each time the system saves instance state, the current preset is also saved through the
        // manager with the first flag set.
        getController().saveCurrentPreset(true, false, false, null);
    }

    @Override  protected void onStop() {
        super.onStop();
    }

}
