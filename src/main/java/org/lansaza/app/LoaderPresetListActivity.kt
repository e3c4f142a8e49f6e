package org.lansaza.app

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import org.lansaza.app.loader.R
import org.lansaza.billing.LicenseState
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.AppSettings
import org.lansaza.lib.KLog as AppLog
import org.lansaza.lib.extensions.createAlertDialogBuilder
import org.lansaza.lib.extensions.startActivityWithAction
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.loader.data.ArchiveUri
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.FeaturedEntry
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.PresetEntry
import org.lansaza.lib.loader.data.ProviderPack
import org.lansaza.lib.loader.model.filter.ExploreFilter
import org.lansaza.lib.loader.model.filter.LoaderFilter
import org.lansaza.lib.loader.model.filter.PackFilter
import org.lansaza.lib.loader.viewmodel.LoaderViewModel
import org.lansaza.lib.utils.PackageHelper
import org.lansaza.lib.utils.RequestCodes

/**
 * Hilt generates Hilt_LoaderPresetListActivity from this annotation, and that class extends
 * LoaderListActivity, so the superclass here inherits its behaviour.
 */
@AndroidEntryPoint(LoaderListActivity::class)
@SuppressLint("MissingPermission")
abstract class LoaderPresetListActivity : Hilt_LoaderPresetListActivity() {

    /**
     * Activity-scoped view model that outlives configuration changes, so loaded items, filters and
     * pins survive a rotation.
     */
    private val viewModel: LoaderViewModel by viewModels()

    private val emptyFilter = ExploreFilter()

    protected open fun onQueueItemsChanged(queue: List<LoaderFilter>) {
        // No-op by default, subclasses may react to filter queue changes.
    }

    override fun onLicenseStateChanged(
        licenseState: LicenseState,
        shouldRefresh: Boolean,
    ) {
        super.onLicenseStateChanged(licenseState, shouldRefresh)
        // Only a licensed state rebuilds the list here; otherwise the current list stays as it is.
        if (isLicensed) {
            refreshUi()
        }
    }

    override fun onLoadStateChanged(loaderState: ListItem?) {
        // loaderState is not read; every change, including null, ends in showPayWall().
        showPayWall()
    }

    /**
     * Programmatically selects a [LoaderItem] from the current list of loaded items,
     * matching the given [packUri]. This triggers [onPackSelected] if found,
     * allowing the activity to navigate or update based on the pre-selected pack.
     *
     * @param packUri The URI of the [LoaderItem] to be selected.
     */
    protected

    fun selectPackByUri(packUri: Uri) {
        // Does nothing if items are not loaded yet or no item matches; the first item with an
        // equal uri wins.
        val items = viewModel.packs.value ?: return
        val pack = items.find { it.uri == packUri } ?: return
        onPackSelected(pack)
    }

    /**
     * Returns the view model's current [LoaderFilter], if any.
     */
    protected val currentFilter: LoaderFilter?
        get() = viewModel.filterHistory.value?.lastOrNull()

    /**
     * Reloads presets and packages for the current variant, storage and preset folder.
     */
    protected fun reloadPacks() {
        // Storage is read on each call, so a changed storage setting applies on the next reload.
        // The scan's pro flag (the scanner's "includeBackups") is the user's licence.
        viewModel.loadVariant(variant, isLicensed, AppSettings.get(this).getStorageFolder())
    }

    /**
     * Editor access requires the standard conditions and is disabled only when
     * the view model reports premium as false.
     */
    override val isEditorEnabled: Boolean
        get() = super.isEditorEnabled && viewModel.filtersVisible.value != false

    /**
     * Restores a previously saved navigation state (breadcrumbs) from the given [key].
     *
     * @param key The key of the navigation state to restore, null by default.
     */
    protected

    fun restoreFilter(key: String? = null) {
        viewModel.restoreFilter(key)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first returns to the filter shown before (a pack's list goes back to the list it
        // was opened from); with one filter left it leaves the screen.
        if (viewModel.popFilter() == null) super.onBackPressed()
    }

    override fun onPresetOpened(entry: BasePresetData) {
        // Selection is recorded before finishWithPreset(), which ends the activity.
        viewModel.addRecentUri(entry.uri)
        finishWithPreset(entry.uri)
    }

    /**
     * Sets a new navigation filter on the view model.
     *
     * @param filter The [LoaderFilter] to apply.
     * @param isClone Passed on to the view model together with the filter.
     */
    protected

    fun setFilter(filter: LoaderFilter, isClone: Boolean = false) {
        showLoading()
        invalidateOptionsMenu()
        viewModel.pushFilter(filter, isClone)
    }

    override fun handleMenuAction(itemId: Int) {
        super.handleMenuAction(itemId)
        when (itemId) {
            R.id.action_hide_show_discover -> viewModel.toggleFiltersVisible()
        }
    }

    protected
    fun finishWithPreset(presetUri: Uri) {
        AppLog.i(logTag, "Selected: $presetUri")
        // A null callingActivity means the loader was not started for a result, so it opens the
        // space route itself. Both paths carry the incoming space id, which may be null, and both
        // finish.
        if (callingActivity == null) {
            startActivityWithAction(getEditorIntentAction()) {
                putExtra("kustom.extra.PRESET_URI", presetUri.toString())
                putExtra("kustom.extra.SPACE_ID", getIntent().getStringExtra("kustom.extra.SPACE_ID"))
            }
        } else {
            val resultIntent = Intent()
            resultIntent.putExtra("kustom.extra.PRESET_URI", presetUri.toString())
            resultIntent.putExtra("kustom.extra.SPACE_ID", getIntent().getStringExtra("kustom.extra.SPACE_ID"))
            setResult(RESULT_OK, resultIntent)
        }
        finish()
    }

    override fun openPackSettings(pack: ProviderPack) {
        BuildEnv.openStore(this, pack.packageName)
    }

    /**
     * Updates the toolbar title based on the given filter, falling back to the default title.
     */
    protected

    fun updateToolBarTitle(filter: LoaderFilter? = null) {
        val title = filter?.getTitle(this)
        if (title != null) {
            setToolBarTitle(title)
            return
        }
        setToolBarTitle(getString(R.string.loader_select_preset))
    }

    override fun onPackUninstalled(pack: ProviderPack) {
        AppLog.i(logTag, "Uninstall ${pack.packageName}")
        PackageHelper.uninstallPackage(this, pack.packageName)
        invalidateOptionsMenu()
        reloadPacks()
    }

    override fun onRefresh() {
        super.onRefresh()
        if (isLicensed) {
            refreshUi()
        }
    }

    override fun showDeleteDialog(entry: BasePresetData) {
        this.createAlertDialogBuilder()
            .setTitle(R.string.dialog_warning_title)
            .setMessage(getString(R.string.loader_action_preset_delete) + ": " + entry.getTitle(this) + "?")
            .setPositiveButton(android.R.string.ok) { _, _ ->
                showLoading()
                // Only LoaderDeletable entries are removed; the list is still reloaded for any
                // other entry.
                if (entry is PresetEntry) {
                    entry.deleteFile()
                }
                reloadPacks()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> }
            .show()
    }

    override fun isEntryPinned(entry: BasePresetData): Boolean {
        // A pinned set that is not loaded yet counts as not pinned.
        return viewModel.pinnedUris.value?.contains(entry.uri) == true
    }

    override fun toggleEntryPinned(entry: BasePresetData) {
        viewModel.togglePinnedUri(entry.uri)
    }

    override fun onAction(action: String) {
        super.onAction(action)
        when (action) {
            "import_preset" -> {
                // Without a root storage folder the storage picker opens first, and no import
                // starts on this action.
                if (AppSettings.get(this).getStorageFolder() == null) {
                    startActivityWithAction("org.lansaza.DIALOG_STORAGE_PICKER")
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                    intent.type = "application/*"
                    startActivityForResult(intent, REQUEST_OPEN_DOCUMENT)
                }
            }

            "create_preset" -> {
                val newUri = Uri.parse("new://")
                finishWithPreset(newUri)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // The preset file picked for "import_preset" opens the import screen, as one opened from
        // a file manager does.
        if (requestCode == REQUEST_OPEN_DOCUMENT && resultCode == RESULT_OK && data?.data != null) {
            startActivity(Intent(Intent.ACTION_VIEW, data.data, this, PresetImportActivity::class.java)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }

        if (requestCode == REQUEST_SPACE_PICK || requestCode == REQUEST_PRESET_PICK) {
            // Null when the result has no data or no space id extra.
            val spaceId = data?.extras?.getString("kustom.extra.SPACE_ID")

            when {
                resultCode == RESULT_OK -> {
                    if (spaceId != null) {
                        // The activity intent is replaced so onResume() and finishWithPreset()
                        // read the newly picked space id.
                        val newIntent = Intent(this.intent)
                        newIntent.putExtra("kustom.extra.SPACE_ID", spaceId)
                        this.intent = newIntent

                        // If no result is expected and spaces are enabled, open the selected space
                        if (callingActivity == null) {
                            openSpace(PresetSpace.fromUri(spaceId).toString())
                        }
                    }
                }

                resultCode == REQUEST_PRESET_PICK -> {
                    if (spaceId != null) {
                        openSpace(PresetSpace.fromUri(spaceId).toString())
                    }
                }

                resultCode == REQUEST_SPACE_PICK -> {
                    startActivityWithAction("org.lansaza.APP_ONBOARDING") {
                        putExtra(
                            "kustom.onboarding.extra.SLIDES",
                            "kustom.slide.NO_ACTIVE_SPACE"
                        )
                    }
                }

                requestCode == REQUEST_PRESET_PICK -> {
                    finish()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The pair is passed to applyDiff() in reverse order: second, then first.
        viewModel.sectionsState.observe(this) {
            updateEntries(it.second, it.first, lastFilter)
        }

        viewModel.packs.observe(this) {
            refreshUi()
        }

        viewModel.filterHistory.observe(this) {
            // Subclasses see the new filter queue before the UI rebuilds from it.
            onQueueItemsChanged(it)
            refreshUi()
        }

        viewModel.pinnedUris.observe(this) {
            refreshUi()
        }

        viewModel.recentUris.observe(this) {
            refreshUi()
        }

        viewModel.filtersVisible.observe(this) {
            refreshUi()
        }

        // Loading starts only once all observers are attached.
        viewModel.observeLoaderState()
    }

    override fun onResume() {
        super.onResume()
        AppLog.i(logTag, "Loader resumed: ${intent.getStringExtra("kustom.extra.SPACE_ID")}")
        // Each resume reloads, so packs installed or removed while the loader was hidden show up.
        showLoading()
        reloadPacks()
        refreshUi()
    }

    override fun openSpacesPicker(spaceId: String?) {
        startActivityWithAction(
            "org.lansaza.APP_LOADER_SPACES", REQUEST_SPACE_PICK,
        ) { putExtra("kustom.extra.APP_PRESET_SPACES_FORCE_SHOW", true) }
    }

    /**
     * Handles the selection of a [LoaderItem]. If it's a [LoaderSpaceItem], it opens the space.
     * If it's a [LoaderPackage], it applies a [PackLoaderFilter] to show its contents.
     * Any other item shows a toast.
     */
    override fun onPackSelected(pack: BaseItem) {
        if (pack is FeaturedEntry) {
            // Featured packs bypass the filter stack and open their store page through BuildEnv.
            BuildEnv.openStore(this, pack.description, "featured_pack")
            return
        }
        if (pack is ContentPack) {
            viewModel.addRecentUri(pack.uri)
            showLoading()
            AppLog.i(logTag, "Selected pkg: ${pack.uri}")
            // Pack filters are always applied with isClone set to true.
            setFilter(PackFilter(pack), true)
            return
        }
        showToast(this, "Click ${pack.uri}")
    }

    /**
     * Returns the most recently applied [LoaderFilter] from the view model's filter list.
     * If the list is empty or not loaded, it returns a default [DefaultLoaderFilter].
     */
    protected val lastFilter: LoaderFilter
        get() = viewModel.filterHistory.value?.lastOrNull() ?: emptyFilter

    override fun onFilterSelected(filter: LoaderFilter) {
        // A filter's isSticky flag is passed on as isClone.
        setFilter(filter, filter is PackFilter)
    }

    /**
     * Returns the current number of active filters, or 0 if the view model's filter list is not initialized.
     */
    protected val filterCount: Int
        get() = viewModel.filterHistory.value?.size ?: 0

    override fun openSpace(spaceIdUri: String) {
        startActivityWithAction(getEditorIntentAction()) {
            putExtra("kustom.extra.SPACE_ID", spaceIdUri)
            // The task is cleared and the loader finishes, so back navigation does not return to
            // it after a space opens.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        finish()
    }

    /**
     * Triggers a full UI refresh, updating menu options, toolbar title, and list items.
     * This method collects the current view model state and passes it to the view model's refresh.
     */
    protected open

    fun refreshUi() {
        showLoading()
        invalidateOptionsMenu()
        val currentFilter = lastFilter
        updateToolBarTitle(currentFilter)
        // The title and menu still update before items load; the list refresh waits for the items
        // observer, which calls refreshUi() again.
        val items = viewModel.packs.value ?: return
        viewModel.loadSections(
            items,
            currentFilter,
            variant,
            space,
            isEditorEnabled && !isLicensed,
            isStandalone,
            !isLicensed,
        )
    }

    companion object {
        /**
         * Fixed codes for the space and preset pickers; the open-document code comes from
         * RequestCodes at runtime.
         */
        const val REQUEST_SPACE_PICK = 1001
        const val REQUEST_PRESET_PICK = 1002

        @JvmField
        val REQUEST_OPEN_DOCUMENT = RequestCodes.nextCode()
    }
}
