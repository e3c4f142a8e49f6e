/*
 * Drives a preset and pack browser whose content comes from LoaderViewModel. Most LiveData sources
 * it observes, including packs, filter queue, selection, updated entries and the discover toggle,
 * funnel into refreshContent. refreshContent sends the current filter, variant, search and ads
 * settings to updateItems, and the resulting items come back through getItemUpdates to
 * submitItems. User actions either change the filter queue, start other screens by intent action,
 * or end the loader through openResult and openSpace. Both of those pass the chosen preset or
 * space back as intent extras. onActivityResult handles the space picker and finish requests, and
 * it can open a space or close the loader.
 */
package org.lansaza.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import org.lansaza.billing.LicenseState
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.GlobalSettings
import org.lansaza.config.KSpaceId
import org.lansaza.config.LicenseDebugSettings
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.createAlertDialog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.extensions.startAction
import org.lansaza.lib.extensions.startActionForResult
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.Feature
import org.lansaza.lib.loader.data.FeaturedEntry
import org.lansaza.lib.loader.data.LoaderItem
import org.lansaza.lib.loader.data.LoaderUri
import org.lansaza.lib.loader.data.PackEntry
import org.lansaza.lib.loader.data.PresetEntry
import org.lansaza.lib.loader.model.filter.ExploreFilter
import org.lansaza.lib.loader.model.filter.PackFilter
import org.lansaza.lib.loader.model.filter.PresetFilter
import org.lansaza.lib.loader.viewmodel.LoaderViewModel
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.RequestCodes
import resources.R

@SuppressLint("MissingPermission")
@AndroidEntryPoint(KustomAppCompatActivity::class)
abstract class LoaderActivity : InjectableAppCompatActivity() {
    private val viewModel: LoaderViewModel by viewModels()

    /**
     * Fallback returned by getFirstFilter when the queue is empty or has no value yet.
     */
    private val emptyFilter = ExploreFilter()


    /**
     * Hook run before refreshContent on each filter queue change; the default does nothing.
     */
    protected open fun onQueueUpdated(queue: List<PresetFilter>) {

    }

    protected open fun refreshContent() {
        invalidateUiState()
        invalidateOptionsMenu()
        val filter = getFirstFilter()
        updateToolBarTitle(filter)
        // If packs are not loaded yet, only the UI invalidation and title update happen; the packs
        // observer calls this again once they arrive.
        val allPacks = viewModel.getAllPacks().value ?: return
        viewModel.updateItems(
            allPacks,
            filter,
            getVariant(),
            isSearchEnabled(),
            isDiscoverEnabled() && !isActive(),
            getSearchQuery(),
            LicenseDebugSettings.getInstance(this).isAdsEnabled()
        )
    }

    protected fun setFilter(filter: PresetFilter, keepState: Boolean = false) {
        invalidateUiState()
        invalidateOptionsMenu()
        viewModel.setFilter(filter, keepState)
    }

    override fun isDiscoverEnabled(): Boolean {
        // A null discover value counts as visible; only an explicit false hides it.
        return super.isDiscoverEnabled() && viewModel.getDiscoverVisible().value != false
    }

    override fun refreshIfReady() {
        super.refreshIfReady()
        if (isActive()) {
            refreshContent()
        }
    }

    override fun onLicenseChanged(state: LicenseState, fromBroadcast: Boolean) {
        super.onLicenseChanged(state, fromBroadcast)
        if (isActive()) {
            refreshContent()
        }
    }

    protected fun getFirstFilter(): PresetFilter {
        return viewModel.getFilterQueue().value?.firstOrNull() ?: emptyFilter
    }

    protected fun getSelectedFilter(): PresetFilter? {
        return viewModel.getSelectedFilter()
    }

    override fun onMenuItem(itemId: Int) {
        super.onMenuItem(itemId)
        when (itemId) {
            R.id.action_hide_show_discover -> {
                viewModel.toggleDiscover()
            }
        }
    }

    protected fun getFilterCount(): Int {
        // Zero when the queue has no value yet.
        return viewModel.getFilterQueue().value?.size ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // updateItems results arrive here and are handed to the list; the other observers below
        // only trigger a recompute.
        viewModel.getItemUpdates().observe(this) {
            submitItems(it.first, it.second)
        }

        viewModel.getAllPacks().observe(this) {
            refreshContent()
        }

        viewModel.getFilterQueue().observe(this) {
            onQueueUpdated(it)
            refreshContent()
        }

        viewModel.getSelectedEntries().observe(this) {
            // Refresh the content if some selection has been changed
            refreshContent()
        }

        viewModel.getUpdatedEntries().observe(this) {
            refreshContent()
        }

        viewModel.getDiscoverVisible().observe(this) {
            refreshContent()
        }

        // Started after all observers are registered, so every update from it goes through
        // refreshContent.
        viewModel.load()
    }

    override fun onResume() {
        super.onResume()
        Logger.info(logTag(this), "Loader resumed: ${intent.getStringExtra("kustom.extra.SPACE_ID")}")
        invalidateUiState()
        // Reloads packs with the current variant, debug flag and storage root on every resume.
        persistState()
        refreshContent()
    }

    protected fun persistState() {
        val variant = getVariant()
        val storageRoot = getStorageRoot()
        viewModel.loadPacks(
            variant,
            LicenseDebugSettings.getInstance(this).isDebugEnabled(),
            storageRoot,
        )
    }

    protected fun updateToolBarTitle(filter: PresetFilter? = null) {
        // Falls back to the generic select-preset title when there is no filter or the filter has
        // no display name.
        filter?.getDisplayName(this)?.let {
            setToolbarTitle(it)
        } ?: run {
            setToolbarTitle(getString(R.string.loader_select_preset))
        }
    }

    override fun onEntryEdit(entry: Feature) {
        viewModel.onEntryOpened(entry.getId())
        // The entry URI is rewritten through LoaderUri before openResult hands it to the editor or
        // the caller.
        val presetUri = LoaderUri
            .from(entry.getUri())
            .toUri()
        openResult(presetUri)
    }

    override fun onFilterSelected(filter: PresetFilter) {
        setFilter(filter, filter.shouldKeepState())
    }

    override fun onPackClick(pack: ContentPack) {
        // Featured packs open the store, installed packs become the active filter with state kept,
        // and anything else only shows a toast.
        when (pack) {
            is FeaturedEntry -> {
                BuildEnv.openStore(this, pack.getStorePackage(), "featured_pack")
            }
            is PackEntry -> {
                viewModel.onEntryOpened(pack.getId())
                invalidateUiState()
                Logger.info(logTag(this), "Selected pkg: ${pack.getPackageName()}")
                setFilter(PackFilter(pack), true)
            }
            else -> {
                showToast("Click " + pack.getUri())
            }
        }
    }

    override fun onLoaderEvent(event: LoaderItem?) {
        // The event itself is not read; any loader event starts the purchase flow tagged "loader".
        startPurchase("loader")
    }

    protected fun openResult(result: Uri) {
        Logger.info(logTag(this), "Selected: " + result.toString())
        // callingActivity is null when the loader was not started for a result; both branches then
        // finish the loader.
        if (callingActivity == null) {
            // If we don't have a return code, we can go inside the preset
            startAction(getEditorAction()) {
                it.putExtra("kustom.extra.PRESET_URI", result.toString())
                it.putExtra("kustom.extra.SPACE_ID", intent.getStringExtra("kustom.extra.SPACE_ID"))
            }
        } else {
            // Otherwise, we provide the information to the callee
            val returnIntent = Intent()
            returnIntent.putExtra("kustom.extra.PRESET_URI", result.toString())
            returnIntent.putExtra("kustom.extra.SPACE_ID", intent.getStringExtra("kustom.extra.SPACE_ID"))
            setResult(Activity.RESULT_OK, returnIntent)
        }
        finish()
    }

    protected fun restoreFilter(presetsId: String? = null) {
        viewModel.restoreFilter(presetsId)
    }

    override fun onAction(action: String) {
        super.onAction(action)
        if (action == "import_preset") {
            val spaceExtId = AppSettings.getInstance(this).getStorageUri()
            // Without a storage URI the storage picker opens first; with one, the document picker
            // opens for any application type under REQUEST_IMPORT_PRESET.
            if (spaceExtId == null) {
                startAction("org.lansaza.DIALOG_STORAGE_PICKER")
            } else {
                val i = Intent()
                i.action = Intent.ACTION_OPEN_DOCUMENT
                i.type = "application/*"
                startActivityForResult(i, REQUEST_IMPORT_PRESET)
            }
        } else if (action == "create_preset") {
            val presetUri = Uri.parse("new://")
            openResult(presetUri)
        }
    }

    override fun uninstallPack(pack: PackEntry) {
        Logger.info(logTag(this), "Uninstall ${pack.getPackageName()}")
        PackageUtils.openAppDetails(this, pack.getPackageName())
        invalidateOptionsMenu()
        // Packs are reloaded right after the app details screen is opened.
        persistState()
    }

    override fun openPackStore(pack: PackEntry) {
        BuildEnv.openStore(this, pack.getPackageName())
    }

    override fun isEntrySelected(entry: Feature): Boolean {
        // False while the selection has no value yet.
        return viewModel.getSelectedEntries().value?.contains(entry.getId()) ?: false
    }

    override fun toggleEntry(entry: Feature) {
        viewModel.toggleSelection(entry.getId())
    }

    override fun openSpace(spaceIdUri: String) {
        startAction(getEditorAction()) {
            it.putExtra("kustom.extra.SPACE_ID", spaceIdUri)
            // The flags ask for the existing task to be cleared before the editor starts.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        finish()
    }

    override fun showDeleteDialog(entry: Feature) {
        createAlertDialog(this)
            .setTitle(R.string.dialog_warning_title)
            .setMessage(getString(R.string.loader_action_preset_delete) + ": " + entry.getTitle(this) + "?")
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                invalidateUiState()
                // Only preset entries can be deleted, but packs are reloaded either way.
                if (entry is PresetEntry) {
                    entry.delete()
                }
                persistState()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                // Do nothing here
            }
            .show()
    }

    override fun openSpaceLoader(spaceId: String?) {
        // The result returns to onActivityResult under REQUEST_SPACE_SELECT.
        startActionForResult("org.lansaza.APP_LOADER_SPACES", REQUEST_SPACE_SELECT) {
            it.putExtra("kustom.extra.APP_PRESET_SPACES_FORCE_SHOW", true)
        }
    }

    protected fun openPackByUri(packUri: Uri) {
        // Packs are matched by URI equality; no match, or packs not loaded, does nothing.
        val pack = viewModel.getAllPacks().value?.firstOrNull { it.getUri() == packUri }
        if (pack != null) {
            onPackClick(pack)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only these two request codes are handled here; every other code, including
        // REQUEST_IMPORT_PRESET, reaches only the super call.
        if (requestCode == REQUEST_SPACE_SELECT || requestCode == REQUEST_FINISH) {
            if (resultCode == Activity.RESULT_OK) {
                // Space selected
                val spaceId = data?.extras?.getString("kustom.extra.SPACE_ID")
                if (spaceId != null) {
                    // The intent is replaced with a copy carrying the new space, so later reads of
                    // the SPACE_ID extra in onResume and openResult see it.
                    intent = Intent(intent).apply {
                        putExtra("kustom.extra.SPACE_ID", spaceId)
                    }

                    // Without a calling activity, open the selected space directly when enabled
                    if (callingActivity == null) {
                        // With auto-open off, or when started for a result, the loader stays open
                        // on the new space.
                        if (GlobalSettings.getInstance(this).isAutoOpenSpace()) {
                            openSpace(KSpaceId.parse(spaceId).toString())
                            return
                        }
                    }
                }
            } else if (resultCode == REQUEST_FINISH) {
                // A result code equal to REQUEST_FINISH with a space id opens that space and
                // exits; without an id nothing happens.
                val spaceId = data?.extras?.getString("kustom.extra.SPACE_ID")
                if (spaceId != null) {
                    // Return code to exit loader
                    openSpace(KSpaceId.parse(spaceId).toString())
                    return
                }
            } else if (resultCode == REQUEST_SPACE_SELECT) {
                // A result code equal to REQUEST_SPACE_SELECT shows onboarding with the
                // no-active-space slide and leaves the loader open.
                startAction("org.lansaza.APP_ONBOARDING") {
                    it.putExtra("kustom.onboarding.extra.SLIDES", "kustom.slide.NO_ACTIVE_SPACE")
                }
                return
            } else if (requestCode == REQUEST_FINISH) {
                // Any other result for a REQUEST_FINISH request closes the loader; for
                // REQUEST_SPACE_SELECT it is ignored.
                finish()
                return
            }
        }
    }

    companion object {
        /**
         * Fixed codes, also compared against result codes in onActivityResult.
         */
        const val REQUEST_SPACE_SELECT = 1001
        const val REQUEST_FINISH = 1002

        @JvmField
        val REQUEST_IMPORT_PRESET = RequestCodes.generate()
    }
}
