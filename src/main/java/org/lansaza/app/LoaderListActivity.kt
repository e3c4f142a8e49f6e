/*
 * Base screen that shows presets in a RecyclerView grid, driven by a LoaderPreviewViewModel.
 * onResume gets the view model, re-attaches observers for view style and preview drawable, and
 * starts the loader job; onPause cancels that job and clears the drawable. A style change rebuilds
 * the layout manager, spacing decorations and divider scroll listener. A background change only
 * swaps the adapter's divider drawable and redraws. updateEntries either shows a permission prompt
 * for the active filter or hands the entries to the single adapter. The overflow menu opens an
 * options dialog whose choices are routed through handleMenuAction.
 */
package org.lansaza.app

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.button.MaterialButton
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import org.lansaza.app.loader.R
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.AppSettings
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.KLog as AppLog
import org.lansaza.lib.dialogs.StyleDialog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.startAction
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.model.PresetListAdapter
import org.lansaza.lib.loader.model.PresetListCallback
import org.lansaza.lib.loader.model.filter.LoaderFilter
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.viewmodel.LoaderPreviewViewModel
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.widget.CardOffsets
import org.lansaza.lib.widget.ListDividerView
import org.lansaza.lib.widget.SpacingDecoration
import org.lansaza.lib.utils.DisplayUtils
import dialogs.OptionsDialog

@SuppressLint("MissingPermission")
abstract class LoaderListActivity : RedesignedLicenseActivity(), PresetListCallback {

    /**
     * Null until the first onResume; every use goes through ?., so actions before then do nothing.
     */
    private var viewModel: LoaderPreviewViewModel? = null
    /**
     * Kept so each rebuild can remove the previous listener before adding a new one, rather than
     * stacking listeners on the list.
     */
    private var dividerScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Replaced on each resume by observeLoader and cancelled in onPause.
     */
    private var loaderJob: Job? = null
    /**
     * One adapter is reused across layout rebuilds, so its items and settings survive a style
     * change.
     */
    private val adapter: PresetListAdapter by lazy {
        PresetListAdapter(this)
    }
    /**
     * Read from the build flag once at construction; in this class it is used only as the editor
     * value passed to the options dialog.
     */
    protected open val isEditorEnabled: Boolean
        get() = editorEnabled
    private val compactToggleEnabled: Boolean
        get() = true
    private val editorEnabled: Boolean = BuildEnv.isEditorEnabled()

    /**
     * Resolution order: a recognised preset extension extra, then the space's variant, then the
     * default space's variant. An unknown extension key falls through because fromKeyOrNull
     * returns null.
     */
    protected val variant: PresetVariant
        get() {
            intent?.getStringExtra("kustom.loader.extra.PRESET_EXTENSION")?.let {
                PresetVariant.fromKeyOrNull(it)?.let { variant ->
                    return variant
                }
            }
            space?.let {
                return it.presetVariant
            }
            return BuildEnv.getDefaultSpace().presetVariant
        }

    /**
     * Parsed again on each read; null when the intent has no space id extra.
     */
    protected val space: PresetSpace?
        get() = intent?.getStringExtra("kustom.extra.SPACE_ID")?.let { PresetSpace.fromUri(it) }

    protected val isStandalone: Boolean
        get() = intent?.getBooleanExtra("kustom.loader.extra.ACTIVITY_STANDALONE", false) ?: false

    override val shouldShowAds: Boolean
        get() = false

    protected open fun showCompactToggle(): Boolean {
        return compactToggleEnabled
    }

    private fun createDefaultBackground(): Drawable {
        return ColorDrawable(themeColor(android.R.attr.windowBackground))
    }

    /**
     * Uses the given variant, else the space's. Only the notification variant selects the
     * notification editor action; any other value, null included, gets the preset editor action.
     */
    protected fun getEditorIntentAction(configVariant: PresetVariant? = null): String {
        val v = configVariant ?: space?.presetVariant
        return if (v == PresetVariant.notification()) {
            "org.lansaza.NOTIFICATION_EDITOR"
        } else {
            "org.lansaza.PRESET_EDITOR"
        }
    }

    /**
     * The default ignores viewStyle; overrides may pick a layout manager per style.
     */
    protected open fun createLayoutManager(spanCount: Int, viewStyle: LoaderListViewStyle): RecyclerView.LayoutManager {
        return StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
    }

    /**
     * Overrides must call super to keep these cases. The compact toggle only saves the opposite
     * style; the list is rebuilt later by the viewStyle observer.
     */
    @CallSuper
    protected open fun handleMenuAction(actionId: Int) {
        when (actionId) {
            R.id.action_settings -> startAction("org.lansaza.APP_SETTINGS")
            R.id.action_support -> startAction("org.lansaza.APP_SETTINGS_SUPPORT")
            R.id.action_compact_view -> {
                viewModel?.let { vm ->
                    val current = vm.viewStyle.value
                    val next = if (current == LoaderListViewStyle.COMPACT) {
                        LoaderListViewStyle.NORMAL
                    } else {
                        LoaderListViewStyle.COMPACT
                    }
                    vm.saveViewStyle(next)
                }
            }
            R.id.action_preview_background -> {
                // Falls back to SYSTEM_BACKGROUND when the view model or its value is missing.
                val currentBg = viewModel?.bgStyle?.value ?: PreviewBGStyle.SYSTEM_BACKGROUND
                StyleDialog.show(
                    this,
                    R.string.dialog_widget_bg,
                    value = currentBg
                ) { string ->
                    applyPreviewBackground(string)
                }
            }
        }
    }

    /**
     * Nullable result; the folder is chosen by the current variant's folder name.
     */
    protected fun getPresetFolder(): DocumentFile? {
        return AppSettings.getInstance(this).getStorageFolder(variant.folderName)
    }

    @UiThread
    protected fun showLoading() {
        findViewById<View>(R.id.loader_progress_bar)!!.isVisible = true
        findViewById<View>(R.id.loader_permission_frame)!!.isVisible = false
        // isInvisible keeps the list's layout space while loading, unlike gone.
        findViewById<RecyclerView>(R.id.listview)!!.isInvisible = true
    }

    private fun applyPreviewBackground(value: String) {
        // valueOf throws for a name outside the enum; catching it means an unexpected dialog
        // string saves nothing.
        val background = try {
            PreviewBGStyle.valueOf(value)
        } catch (e: IllegalArgumentException) {
            null
        }

        if (background != null) {
            viewModel?.saveBgStyle(background)
        }
    }

    protected fun scrollToTop() {
        findViewById<RecyclerView>(R.id.listview)!!.scrollToPosition(0)
    }

    @UiThread
    protected fun updateEntries(entries: List<ListItem>, result: DiffUtil.DiffResult? = null, filter: LoaderFilter? = null) {
        findViewById<View>(R.id.loader_progress_bar)!!.isVisible = false

        // Only when the filter has settings that are not all granted: the prompt frame is filled
        // and shown, and the early return leaves the adapter untouched. Each call sets a new click
        // listener, replacing the last one.
        filter?.getSettings()?.let {
            if (!it.areAllGranted(this)) {
                AppLog.warn(logTag, "Permission ${filter.getSettings()} not granted")
                findViewById<AppCompatTextView>(R.id.loader_permission_name)!!.setText(filter.getSettings()!!.titleResId)
                findViewById<AppCompatTextView>(R.id.loader_permission_rationale)!!.setText(filter.getSettings()!!.rationaleResId)
                findViewById<View>(R.id.loader_permission_frame)!!.isVisible = true
                findViewById<MaterialButton>(R.id.loader_permission_button)!!.setOnClickListener {
                    filter.getSettings()!!.requestPermission(this)
                }
                return
            }
        }
        findViewById<View>(R.id.loader_permission_frame)!!.isVisible = false
        findViewById<RecyclerView>(R.id.listview)!!.isVisible = true

        logTag
        entries.size
        adapter.compactMode = isStandalone
        // The items are set before the diff result is dispatched, so the dispatched positions
        // refer to the new list.
        adapter.items = entries
        result?.dispatchUpdatesTo(adapter)
    }

    private fun setupRecyclerView(viewStyle: LoaderListViewStyle?) {
        val style = viewStyle ?: LoaderListViewStyle.NORMAL
        // Columns are the screen width in dp divided by the variant's card width, times the
        // style's multiplier, rounded up; e.g. a ratio of 2.5 with multiplier 1 gives 3 columns.
        val spanCount = ceil((DisplayUtils.getScreenWidthDp(this) / variant.getCardWidth()) * style.getSpanMultiplier()).roundToInt()
        val defaultLeftRightPadding = resources.getDimension(R.dimen.k_default_left_right_margin).toInt()
        val cardSpacing = resources.getDimension(R.dimen.loader_card_list_item_margin).toInt()
        // Uses the view model's preview drawable when present, else the theme's window background.
        val background = viewModel?.previewDrawable?.value ?: createDefaultBackground()

        adapter.divider = background
        adapter.itemDecoration = (CardOffsets { position, size, rect, holder ->
            applyItemOffsets(defaultLeftRightPadding, cardSpacing, position, size, rect, holder)
        })

        findViewById<RecyclerView>(R.id.listview)!!
            .apply {
                layoutManager = createLayoutManager(spanCount, style)
                viewModel?.viewStyle?.value?.let { this@LoaderListActivity.adapter.style = it }
                // Clears all old decorations first, so repeated rebuilds on style changes don't
                // add spacing twice.
                while (itemDecorationCount > 0) {
                    removeItemDecorationAt(0)
                }
                addItemDecoration(SpacingDecoration(
                    spanCount,
                    cardSpacing,
                    defaultLeftRightPadding,
                    predicate = { shouldApplyDecoration(it) }
                ))
                // The top divider starts hidden and is driven by the scroll listener; any earlier
                // listener is removed before the new one is added.
                this@LoaderListActivity.findViewById<View>(R.id.list_divider_top)?.let { divider ->
                    divider.isInvisible = true
                    dividerScrollListener?.let { removeOnScrollListener(it) }
                    dividerScrollListener = ListDividerView.createScrollListener(divider).also {
                        addOnScrollListener(it)
                    }
                }
                // The adapter is attached last, after the layout manager and decorations are in
                // place.
                adapter = this@LoaderListActivity.adapter
            }
    }

    /**
     * Sets only left and right. Example with listMargin 16, cardSpacing 8, size 3: position 0 gets
     * 16/4, position 1 gets 4/4, and position 2 gets 4/16. With size 1, both sides get 16.
     */
    private fun applyItemOffsets(
        listMargin: Int,
        cardSpacing: Int,
        position: Int,
        size: Int,
        rect: Rect,
        view: View
    ) {
        if (position == 0) {
            rect.left = listMargin
        } else {
            rect.left = cardSpacing / 2
        }
        if (position == size - 1) {
            rect.right = listMargin
        } else {
            rect.right = cardSpacing / 2
        }
    }

    private fun shouldApplyDecoration(view: View): Boolean {
        // Every view is decorated unless it is a LoaderCard whose hasNoMargin is true.
        return (view as? LoaderCard)?.hasNoMargin != true
    }

    private fun onStyleChanged(style: LoaderListViewStyle?) {
        setupRecyclerView(style)
    }

    /**
     * A null drawable falls back to the theme background. A full refresh follows because every
     * item draws the divider.
     */
    private fun onBackgroundChanged(drawable: Drawable?) {
        adapter.divider = drawable ?: createDefaultBackground()
        adapter.notifyDataSetChanged()
    }

    /**
     * Always returns true, so the menu event counts as handled.
     */
    private fun dispatchOptionAction(itemId: Int): Boolean {
        handleMenuAction(itemId)
        return true
    }

    @SuppressLint("InflateParams")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_overflow -> {
                // showEditor is null unless the build enables the editor and the app is
                // unlicensed. The background style is null for variants that hide the preview
                // background. The compact flag is null when the toggle is off.
                OptionsDialog(
                    this,
                    showEditor = if (BuildEnv.isEditorEnabled() && !isLicensed) isEditorEnabled else null,
                    previewBGStyle = if (variant.hidesPreviewBackground()) null else viewModel?.bgStyle?.value ?: PreviewBGStyle.SYSTEM_BACKGROUND,
                    showCompactView = if (showCompactToggle()) viewModel?.viewStyle?.value == LoaderListViewStyle.COMPACT else null,
                    listener = {
                        dispatchOptionAction(it)
                    }
                ).show()
                return true
            }
            // The base handleMenuAction has no case for action_hide_show_discover, so only an
            // override acts on it.
            R.id.action_settings, R.id.action_support, R.id.action_hide_show_discover -> return dispatchOptionAction(item.itemId)
            else -> return super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // The same view model instance returns on each resume, so old observers are removed before
        // new ones are added, avoiding duplicate callbacks.
        viewModel = ViewModelProvider(this)
            .get(LoaderPreviewViewModel::class.java).apply {
                viewStyle.removeObservers(this@LoaderListActivity)
                previewDrawable.removeObservers(this@LoaderListActivity)
                viewStyle.observe(this@LoaderListActivity) { onStyleChanged(it) }
                previewDrawable.observe(this@LoaderListActivity) { onBackgroundChanged(it) }
            }
        // Loading starts on each resume and is paired with cancel() in onPause.
        loaderJob = viewModel?.observeLoader()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here pairs with the job started in onResume, so loading stops while paused.
        loaderJob?.cancel()
        viewModel?.clearPreviewDrawable()
    }
}
