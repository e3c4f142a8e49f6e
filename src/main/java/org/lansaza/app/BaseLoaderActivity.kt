/*
 * An abstract base activity that shows a list of presets in a RecyclerView, along with a loading
 * spinner and a permission prompt. In onResume it gets the view model and observes the list style
 * and the preview background. A style change rebuilds the layout manager, the spacing decorations
 * and the top-divider scroll listener. A background change swaps the adapter's divider drawable.
 * Subclasses push entries through setRecyclerViewEntries, which shows a permission rationale
 * instead of the list when the filter's permission is missing. Overflow choices go through an
 * options dialog into handleMenuAction, and the space and variant are read from intent extras.
 */
package org.lansaza.app

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.View

import androidx.annotation.i_2
import androidx.annotation.n1_2
import androidx.appcompat.widget.AppCompatTextView
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.button.MaterialButton

import kotlin.math.ceil
import kotlin.math.roundToInt

import dialogs.LoaderOptionsDialog
import loader.R
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLogger
import org.lansaza.lib.dialogs.ListDialogs
import org.lansaza.lib.extensions.getColorFromAttr
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.startActivityForAction
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.model.PresetListAdapter
import org.lansaza.lib.loader.model.PresetListCallback
import org.lansaza.lib.loader.model.filter.LoaderFilter
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.viewmodel.LoaderPreviewViewModel
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.widget.GridSpacingDecoration
import org.lansaza.lib.widget.ItemOffsetsProvider
import org.lansaza.lib.widget.ListDividerView

@SuppressLint("MissingPermission")
abstract class BaseLoaderActivity : ThemedAppActivity(), PresetListCallback {

    /**
     * Null until the first onResume, and every use goes through a safe call, so menu actions or
     * styling before then do nothing.
     */
    private var viewModel: LoaderPreviewViewModel? = null
    /**
     * Created on first access, with this activity passed in as the callback.
     */
    private val adapter: PresetListAdapter by lazy { PresetListAdapter(this) }
    private val debugBuild = BuildEnv.isDebugBuild()
    /**
     * Re-read from settings on each access rather than cached.
     */
    protected val spaceDocumentFile: DocumentFile?
        get() = AppSettings.getInstance(this).getSpaceFolder()
    /**
     * When false, the options dialog receives null instead of the current compact state.
     */
    protected open val supportsCompactView = true
    /**
     * Kept so each rebuild of the list can remove the previous listener before adding a new one,
     * instead of stacking listeners.
     */
    private var dividerScrollListener: RecyclerView.OnScrollListener? = null

    private fun createWindowBackground(): Drawable {
        val window = getColorFromAttr(android.R.attr.windowBackground)
        return ColorDrawable(window)
    }

    protected open fun createLayoutManager(spanCount: Int, style: LoaderListViewStyle): RecyclerView.LayoutManager {
        return StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
    }

    protected val presetVariant: PresetVariant
        get() {
            // The extension extra takes priority; otherwise the space extra's variant is used, and
            // then the default space's variant.
            intent?.getStringExtra("kustom.loader.extra.PRESET_EXTENSION")
                ?.let { PresetVariant.fromExtension(it) }
                ?.let { return it }
            return space?.variant ?: BuildEnv.getDefaultSpace().variant
        }

    /**
     * Returns the editor intent action for the given variant, or for the current space when null
     */
    protected fun getEditorIntentAction(variant: PresetVariant? = null): String {
        val target = variant ?: space?.variant
        // Only a target equal to the notification variant gets the notification editor action;
        // every other target gets the preset editor action.
        return if (target == PresetVariant.notification()) {
            "org.lansaza.NOTIFICATION_EDITOR"
        } else {
            "org.lansaza.PRESET_EDITOR"
        }
    }

    /**
     * Returns whether debug features should be enabled
     */
    protected open fun isDebugEnabled(): Boolean {
        return debugBuild
    }

    /**
     * Checks whether this Activity is the app standalone one
     * @return true if standalone mode
     */
    protected fun isStandaloneActivity(): Boolean {
        return intent?.getBooleanExtra(
            "kustom.loader.extra.ACTIVITY_STANDALONE",
            false
        ) ?: false
    }

    /**
     * Handles an action picked from the options dialog
     */
    @i_2
    protected open fun handleMenuAction(itemId: Int) {
        when (itemId) {
            R.id.action_settings -> {
                startActivityForAction(
                    "org.lansaza.APP_SETTINGS"
                )
            }

            R.id.action_support -> {
                startActivityForAction(
                    "org.lansaza.APP_SETTINGS_SUPPORT"
                )
            }

            // Toggles the style: COMPACT becomes NORMAL, and anything else becomes COMPACT. The
            // saved style comes back through the observer registered in onResume, which rebuilds
            // the list.
            R.id.action_compact_view -> {
                viewModel?.let { model ->
                    val currentStyle = model.listViewStyle.value
                    val compactStyle = LoaderListViewStyle.COMPACT
                    model.saveListViewStyle(
                        if (currentStyle == compactStyle)
                            LoaderListViewStyle.NORMAL
                        else compactStyle
                    )
                }
            }

            R.id.action_preview_background -> {
                // The picker preselects SYSTEM_BACKGROUND when there is no model or no stored
                // value.
                ListDialogs.showEnumPicker(
                    this,
                    R.string.dialog_widget_bg,
                    current = viewModel?.previewBgStyle?.value ?: PreviewBGStyle.SYSTEM_BACKGROUND
                ) { style ->
                    applyPreviewBackground(style)
                }
            }
        }
    }

    private fun applyPreviewBackground(style: String) {
        // A name that matches no constant is dropped silently, so nothing is saved.
        val previewBGStyle = try {
            PreviewBGStyle.valueOf(style)
        } catch (ignore: IllegalArgumentException) {
            null
        }
        previewBGStyle?.let { viewModel?.savePreviewBgStyle(it) }
    }

    /**
     * Always reports the item as handled, whatever handleMenuAction did with it.
     */
    private fun handleOptionSelected(itemId: Int): Boolean {
        handleMenuAction(itemId)
        return true
    }

    protected fun scrollToTop() {
        val listView = findViewById<RecyclerView>(R.id.listview)
        listView.Q1(0)
    }

    /**
     * Set the recycler view entries adapter
     */
    @n1_2
    protected fun setRecyclerViewEntries(
        entries: List<ListItem>,
        callback: DiffUtil.DiffResult? = null,
        filter: LoaderFilter? = null
    ) {
        // The spinner is hidden before the permission check, so both outcomes leave it hidden.
        findViewById<View>(R.id.loader_progress_bar).visibility = View.GONE

        // If the filter has permission settings that are not granted, the rationale frame is shown
        // and the method returns early. The entries are not given to the adapter, and the list's
        // visibility is left as it was.
        filter?.settings?.let { settings ->
            if (!settings.isGranted(this)) {
                AppLogger.w(getTypeName(), "Permission ${filter.settings} not granted")
                findViewById<AppCompatTextView>(
                    R.id.loader_permission_name
                ).setText(settings.nameRes)
                findViewById<AppCompatTextView>(
                    R.id.loader_permission_rationale
                ).setText(settings.rationaleRes)
                findViewById<View>(R.id.loader_permission_frame).visibility = View.VISIBLE
                findViewById<MaterialButton>(R.id.loader_permission_button)
                    .setOnClickListener { view -> onPermissionButtonClick(filter, view) }
                return
            }
        }
        findViewById<View>(R.id.loader_permission_frame).visibility = View.GONE
        findViewById<RecyclerView>(R.id.listview).visibility = View.VISIBLE

        // The adapter's compact mode follows the standalone flag, not the saved list style.
        adapter.setCompactMode(isStandaloneActivity())
        adapter.setItems(entries)
        // The diff result is dispatched after the new items are set, so the adapter animates from
        // the old list to the new one.
        callback?.dispatchUpdatesTo(adapter)
    }

    @n1_2
    protected fun showLoadingState() {
        findViewById<View>(R.id.loader_progress_bar).visibility = View.VISIBLE
        findViewById<View>(R.id.loader_permission_frame).visibility = View.GONE
        // INVISIBLE rather than GONE keeps the list's space in the layout while loading.
        findViewById<RecyclerView>(R.id.listview).visibility = View.INVISIBLE
    }

    private fun onPermissionButtonClick(filter: LoaderFilter, view: View) {
        filter.settings!!.request(this)
    }

    protected val space: PresetSpace?
        get() = intent?.getStringExtra("kustom.extra.SPACE_ID")
            ?.let { PresetSpace.fromId(it) }

    override fun shouldShowAds(): Boolean {
        return false
    }

    @SuppressLint("InflateParams")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Each dialog argument is null when it does not apply: compact state when compact view is
        // unsupported, preview style when the variant has no preview background, and the debug
        // flag unless this is a debug build without a license.
        if (itemId == R.id.action_overflow) {

            val isCompactMode = if (supportsCompactView) {
                viewModel?.listViewStyle?.value == LoaderListViewStyle.COMPACT
            } else {
                null
            }
            val previewStyle = if (presetVariant.hasNoPreviewBackground()) {
                null
            } else {
                viewModel?.previewBgStyle?.value ?: PreviewBGStyle.SYSTEM_BACKGROUND
            }
            val isDebug = if (BuildEnv.isDebugBuild() && !isLicensed()) {
                isDebugEnabled()
            } else {
                null
            }

            LoaderOptionsDialog(this, isCompactMode, previewStyle, isDebug) {
                handleOptionSelected(it)
            }.show()

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The preview background is cleared while paused; onResume observes the model again.
        viewModel?.clearPreviewBackground()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Existing observers are removed first, so repeated resumes with the same owner do not
        // register duplicate observers.
        viewModel = ViewModelProvider(this).get(LoaderPreviewViewModel::class.java)
            .also { model ->
                model.listViewStyle.removeObservers(this)
                model.previewBackground.removeObservers(this)
                model.listViewStyle.observe(this) { style -> applyListViewStyle(style) }
                model.previewBackground.observe(this) { background -> applyBackground(background) }
            }
        viewModel?.observeLoader()
    }

    private fun applyListViewStyle(style: LoaderListViewStyle?) {
        setupRecyclerView(style)
    }

    private fun setupRecyclerView(listViewStyle: LoaderListViewStyle?) {
        val viewStyle = listViewStyle ?: LoaderListViewStyle.NORMAL
        // The density scale divided by the item width, times the style's multiplier, is rounded
        // up. For example, scale 3.2 and width 1.5 give 2.13; with multiplier 1 that becomes 3
        // columns.
        val rawSpanCount = ceil(
            AppSettings.getInstance(this)
                .getDensityScale(this) / presetVariant.getItemWidth()
                    * viewStyle.spanMultiplier
        )
        val spanCount = rawSpanCount.roundToInt()
        val k_defaultLeftRightMargin = resources
            .getDimension(R.dimen.k_default_left_right_margin).toInt()
        val k_listItemMarginLeftRight = resources
            .getDimension(R.dimen.loader_card_list_item_margin).toInt()

        // Falls back to the theme's window background color when the model has no background yet.
        val background = viewModel?.previewBackground?.value ?: createWindowBackground()
        adapter.setDivider(background)
        adapter.setItemDecoration(
            ItemOffsetsProvider { position, itemCount, outRect, _ ->
                applySpacing(
                    k_defaultLeftRightMargin,
                    k_listItemMarginLeftRight,
                    position,
                    itemCount,
                    outRect
                )
            })

        val recyclerView = findViewById<RecyclerView>(
            R.id.listview
        )
        recyclerView.layoutManager = createLayoutManager(spanCount, viewStyle)
        // The adapter's style is only updated when the model holds a value; a null style still
        // lays out as NORMAL.
        viewModel?.listViewStyle?.value?.let { style -> adapter.setStyle(style) }
        // All old decorations are removed, so rebuilding on every style change does not add
        // spacing twice.
        while (recyclerView.itemDecorationCount > 0)
            recyclerView.removeItemDecorationAt(0)
        recyclerView.addItemDecoration(
            GridSpacingDecoration(
                spanCount,
                k_listItemMarginLeftRight,
                k_defaultLeftRightMargin
            ) { view -> shouldDrawDivider(view) }
        )

        // The top divider is optional. It starts hidden, and its visibility is then driven by
        // scrolling.
        findViewById<View>(R.id.list_divider_top)?.let { divider ->
            divider.visibility = View.INVISIBLE
            dividerScrollListener?.let { recyclerView.removeOnScrollListener(it) }
            dividerScrollListener = ListDividerView.createScrollListener(
                divider
            ).also { recyclerView.addOnScrollListener(it) }
        }
        // The adapter is attached last, after the layout manager and decorations are in place.
        recyclerView.adapter = adapter
    }

    private fun shouldDrawDivider(view: View) =
        (view as? LoaderCard)?.hasNoMargin != true

    private fun applySpacing(
        defMargin: Int,
        zeroMargin: Int,
        position: Int,
        itemCount: Int,
        outRect: Rect
    ) {
        // Outer edges get the full margin and inner edges get half of the item margin. With
        // itemCount 3, defMargin 16 and zeroMargin 8: item 0 gets left 16 and right 4, item 1 gets
        // 4 and 4, and item 2 gets 4 and 16. A single item gets 16 on both sides.
        if (position == 0) {
            outRect.left = defMargin
        } else {
            outRect.left = zeroMargin / 2
        }

        if (position == itemCount - 1) {
            outRect.right = defMargin
        } else {
            outRect.right = zeroMargin / 2
        }
    }

    private fun applyBackground(background: Drawable?) {
        adapter.setDivider(background ?: createWindowBackground())
        // Every item is rebound, so each card redraws with the new divider drawable.
        adapter.notifyDataSetChanged()
    }
}
