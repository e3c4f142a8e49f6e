/*
 * Lists the user's spaces and lets them pick, create, reopen or delete one, then hands the chosen
 * space back as an activity result or by launching another action. The view model's items LiveData
 * drives the screen. The observer in onCreate runs after every load and either picks a lone space
 * on its own, shows the list, creates the first space, or goes to onboarding. onResume reloads the
 * items, and each create or delete runs on the IO dispatcher and then reloads, so the observer
 * applies its rules again.
 */
package org.lansaza.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.createAlertDialogBuilder
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.startActivityWithAction
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.VariantConfigProvider
import org.lansaza.lib.loader.model.PresetListAdapter
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.viewmodel.LoaderItemsViewModel
import org.lansaza.storage.ResourceStorage
import org.lansaza.storage.SpaceStorage
import resources.R.drawable as DrawableResources
import resources.R.id as IdResources
import resources.R.layout as LayoutResources
import resources.R.menu as MenuResources
import resources.R.string as StringResources

class LoaderSpacesActivity : LoaderListActivity() {

    companion object {
        /**
         * When this extra is present, finishWithSpace launches its action instead of the editor
         * action and does not clear the task.
         */
        const val TARGET_ACTION_EXTRA = "org.lansaza.extra.TARGET_ACTION"

        /**
         * RESULT_ONBOARDING is returned to a caller when there are no spaces and none can be
         * created. RESULT_SPACE_PICKED comes from onStyleChanged.
         */
        const val RESULT_ONBOARDING = 1001
        const val RESULT_SPACE_PICKED = 1002
    }

    /**
     * When true, a single space is listed instead of being picked automatically. A missing intent
     * or extra counts as false.
     */
    private val isForceShow: Boolean
        get() = intent?.getBooleanExtra("kustom.extra.APP_PRESET_SPACES_FORCE_SHOW", false) ?: false

    private val targetAction: String?
        get() = intent?.getStringExtra(TARGET_ACTION_EXTRA)

    var viewModel: LoaderItemsViewModel? = null

    private var selectionEnabled = false

    override val analyticsName = "loader_spaces"

    override fun showCompactToggle(): Boolean = selectionEnabled

    override fun createLayoutManager(
        spanCount: Int,
        style: LoaderListViewStyle
    ): RecyclerView.LayoutManager {
        return GridLayoutManager(this, spanCount).apply {
            orientation = RecyclerView.VERTICAL
            // Span sizes are worked out per position from the adapter's current items. Items that
            // are not variant providers, or any position before an adapter exists, take the full
            // row.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val listView = findViewById<RecyclerView>(IdResources.listview)
                    val items =
                        (listView?.adapter as? PresetListAdapter)?.items ?: return spanCount
                    val item = items.getOrNull(position) as? VariantConfigProvider
                    val variant = item?.variantConfig ?: return spanCount

                    return when {
                        // For example, with spanCount 3 and four items, a wallpapers entry takes 1
                        // column. With only two items it takes all 3.
                        variant.gridSpan() == 1 -> 1
                        // The home variant gets a single span when the list holds more than two items
                        variant == PresetVariant.getWallpapers() && items.size > 2 ->
                            1
                        else -> spanCount
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.k_loader_spaces_activity)

        applyEdgeToEdgeInsets()

        setToolBarNavigationIcon(DrawableResources.ic_action_back)
        setTitle(
            getString(StringResources.loader_section_spaces)
        )
        // The create button stays hidden unless the build environment allows creating spaces.
        if (BuildEnv.current().canCreateSpaces()) {
            findViewById<MaterialButton>(IdResources.create_space_button)?.apply {
                visibility = View.VISIBLE
                setOnClickListener { view ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        // New space goes after the highest existing index
                        val lastIndex = viewModel?.items?.value
                            ?.filterIsInstance<ActiveSpaceEntry>()
                            ?.maxByOrNull { it.id.index }
                            ?.id?.index ?: 0
                        val spaceStorage = ResourceStorage.create(
                            PresetSpace(BuildEnv.current().spaceType(), lastIndex + 1)
                        )
                        spaceStorage.ensureBaseDir(applicationContext)
                        // The reload goes back through the observer below, which refreshes the
                        // list with the new space.
                        viewModel?.loadItems()
                    }
                }
            }
        }

        viewModel = ViewModelProvider(this)[LoaderItemsViewModel::class.java].apply {
            items.observe(this@LoaderSpacesActivity) { items ->
                items?.let {
                    val spaces = it.filterIsInstance<ActiveSpaceEntry>()
                    // A lone space is opened immediately through onPropertyChanged, which finishes
                    // this activity.
                    if (spaces.size == 1 && !isForceShow) {
                        onPropertyChanged(spaces[0])
                    } else if (spaces.isNotEmpty()) {
                        updateEntries(it)
                    } else if (BuildEnv.current().canCreateSpaces()) {
                        AppLogger.info(
                            this@LoaderSpacesActivity.getTypeName(),
                            "No active spaces found, creating first"
                        )
                        // Creates space 0 and reloads. The next observer pass then sees one space
                        // and picks it automatically unless isForceShow is set.
                        lifecycleScope.launch(Dispatchers.IO) {
                            val spaceStorage = ResourceStorage.create(
                                PresetSpace(BuildEnv.current().spaceType(), 0)
                            )
                            spaceStorage.ensureBaseDir(applicationContext)
                            loadItems()
                        }
                    } else {
                        // Reached only when there are no spaces and the build environment cannot
                        // create one.
                        finishOrOnboard()
                    }
                }

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(MenuResources.k_loader_spaces_toolbar_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPropertyChanged(entry: ActiveSpaceEntry) {
        // A plain pick returns RESULT_OK and uses targetAction when one was passed in.
        finishWithSpace(entry, Activity.RESULT_OK, targetAction)
    }

    override fun onOptionChanged(entry: ActiveSpaceEntry) {
        // Reopens the loader for this space in a cleared task and carries over the incoming
        // intent's data URI.
        startActivityWithAction("org.lansaza.APP_LOADER") {
            if (intent != null) {
                data = intent.data
            }
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("kustom.extra.SPACE_ID", entry.id.toUri().toString())
        }
        finish()
    }

    override fun onStyleChanged(entry: ActiveSpaceEntry) {
        // The editor action is passed explicitly, so finishWithSpace launches it without clearing
        // the task.
        finishWithSpace(entry, RESULT_SPACE_PICKED, getEditorIntentAction(entry.variantConfig))
    }

    override fun onSortChanged(entry: ActiveSpaceEntry) {
        // Entries that cannot be deleted are ignored. Unconfigured ones are cleared without
        // asking, and configured ones need confirmation first.
        if (!entry.canDeleteSpace) {
            return
        }
        if (!entry.configured) {
            launchDelete(entry)
            return
        }

        createAlertDialogBuilder().apply {
            setTitle(StringResources.dialog_warning_title)
            setMessage(
                "${getString(StringResources.loader_action_space_delete)}: " +
                    "${entry.title} ${entry.id}?"
            )
            setPositiveButton(android.R.string.ok) { _, _ ->
                showLoading()
                lifecycleScope.launch(Dispatchers.IO) {
                    val storage = SpaceStorage.forSpace(entry.id)
                    storage.clearStorage(applicationContext)
                    viewModel?.loadItems()
                }
            }
            setNegativeButton(android.R.string.cancel) { _, _ -> }
            show()
        }
    }

    /**
     * With a calling activity, the space id URI is returned under the given result code. Otherwise
     * the action, or the editor action for the variant, is launched. The task is cleared only when
     * no explicit action was given. The activity finishes in both cases.
     */
    private fun finishWithSpace(entry: ActiveSpaceEntry, result: Int, action: String?) {
        if (callingActivity != null) {
            setResult(
                result,
                Intent().apply {
                    putExtra("kustom.extra.SPACE_ID", entry.id.toUri().toString())
                }
            )
        } else {
            startActivityWithAction(action ?: getEditorIntentAction(entry.variantConfig)) {
                if (intent != null) {
                    data = intent.data
                }
                if (action == null) {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                putExtra("kustom.extra.SPACE_ID", entry.id.toUri().toString())
            }
        }
        finish()
    }

    private fun launchDelete(entry: ActiveSpaceEntry) {
        lifecycleScope.launch(Dispatchers.IO) {
            val spaceStorage = SpaceStorage.forSpace(entry.id)
            spaceStorage.clearStorage(applicationContext)
            viewModel?.loadItems()
        }
    }

    private fun finishOrOnboard() {
        if (callingActivity != null) {
            // No data is attached; the result code alone tells the caller to onboard.
            setResult(RESULT_ONBOARDING)
        } else {
            startActivityWithAction("org.lansaza.APP_ONBOARDING") {
                // Asks onboarding to show the slide for having no active space.
                putExtra("kustom.onboarding.extra.SLIDES", "kustom.slide.NO_ACTIVE_SPACE")
            }
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume reapplies the observer's rules, for example after spaces
        // changed in another screen.
        this.viewModel?.loadItems()
    }

    override fun onBackPressed() {
        // Back finishes without setting a result, so a caller that has received nothing else gets
        // the default canceled result.
        finish()
    }
}
