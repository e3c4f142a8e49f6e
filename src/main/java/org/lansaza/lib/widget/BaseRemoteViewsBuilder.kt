package org.lansaza.lib.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import androidx.annotation.p1_2
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.extensions.toPendingIntent
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import widgetresources.WidgetResources

/**
 * Abstract base class for building [RemoteViews] for widgets.
 *
 * This builder turns render modules into [RemoteViews]
 * that can be displayed in a widget. It manages:
 * - Rendering the bitmap into an ImageView
 * - Clickable areas for modules with touch actions
 *
 * Subclasses provide the click intents via [createClickIntent]
 * and the density via [density].
 *
 * @param context The Android context for resource access.
 */
abstract class BaseRemoteViewsBuilder(context: Context) : KContext {

    /**
     * Every resource lookup and RemoteViews package name in this class goes through this context
     * rather than the one passed in.
     */
    private val appContext: Context = KContext.createAppContext(context)

    override fun getContext(): Context = appContext

    /**
     * Filled only by rebuildTouchModules. getTouchUpdateFlags looks modules up here, and
     * populateTouchViews draws overlays from it.
     */
    private val touchModules = ArrayList<RenderModule>()

    /**
     * Pixel density, used to convert touch areas from pixels to padding.
     */
    protected abstract val density: Float

    /**
     * Builds the intent sent when the widget is clicked.
     *
     * @param moduleId The ID of the module that was clicked, or empty for root.
     * @param closeApp True for the click on the root container.
     * @return The click intent.
     */
    protected abstract fun createClickIntent(
        moduleId: String,
        closeApp: Boolean = false
    ): Intent

    /**
     * Returns the layout resource ID used for the rendered content.
     *
     * The layout must contain the [WidgetResources.Ids.container]
     * and [WidgetResources.Ids.content] views.
     *
     * @return The layout resource ID.
     */
    @LayoutRes
    open fun getContentLayout(): Int {
        return WidgetResources.Layouts.kw_remoteviews_content_center_crop
    }

    /**
     * Runs the touch events of the given module and returns the resulting content flags.
     *
     * @param moduleId The ID of the module that received the touch.
     * @return The content flags, or [ContentFlags.FLAG_UPDATE_NONE] if nothing was
     * handled or the module is not in the touch cache.
     */
    @p1_2
    fun getTouchUpdateFlags(moduleId: String): ContentFlags {
        // The first module with a matching id wins. A module with no touch events gives
        // FLAG_UPDATE_NONE without a warning.
        for (m in touchModules) {
            if (m.id == moduleId) {
                val flags = ContentFlags()
                if (m.touchEvents != null) {
                    var handled = false
                    for (event in m.touchEvents!!) {
                        // execute is called before `|| handled`, so every event runs even after an
                        // earlier one handled the touch. The current handled state is passed in,
                        // and once true it stays true.
                        if (event.execute(flags, null, handled) || handled) {
                            handled = true
                        }
                    }
                    // Flags are returned only if some event reported handling and something was
                    // written into them.
                    if (handled && !flags.isEmpty()) {
                        return flags
                    }
                }
                return ContentFlags.FLAG_UPDATE_NONE
            }
        }
        // The warning is only reached when the id is absent from the cache, e.g. when
        // rebuildTouchModules has not run for the current tree.
        AppLogger.warn(LOG_TAG, "Module $moduleId not found in touch cache")
        return ContentFlags.FLAG_UPDATE_NONE
    }

    /**
     * Populates the touch overlay views on the widget.
     *
     * Sets the click intent of the root container and adds a clickable
     * area for every visible module with touch actions.
     *
     * @param root The root layer module containing the layout tree.
     * @param remoteViews The RemoteViews to add touch overlays to.
     */
    protected fun populateTouchViews(
        root: RootLayerModule?,
        remoteViews: RemoteViews
    ) {
        // Overlays from the previous call are dropped first. Without this, each repeated call
        // would stack another set of touch areas.
        remoteViews.removeAllViews(WidgetResources.Ids.touch_container)

        // A null root gives an empty id, which createClickIntent treats as the root.
        val rootId = root?.id ?: ""

        // Set click of root container to full touch
        remoteViews.setOnClickPendingIntent(
            WidgetResources.Ids.container,
            createClickIntent(rootId, true).toPendingIntent(context = context)
        )

        // Calculate interactive areas
        val touchArea = Rect()
        val touchPadding = RectF()
        // Without a background view, only the full-container click is set and no per-module areas
        // are added.
        val bgView = root?.backgroundEffectView
        if (bgView != null) {
            // Get all visible non-root modules that have a touch area
            val modules = touchModules
                .filter { m -> m !is RootLayerModule && m.getTouchRect(touchArea, touchPadding, bgView) && m.isVisible }
            // Draw every touchable area
            modules.forEach { m ->
                m.getTouchRect(touchArea, touchPadding, bgView)
                val intent = if ((m.touchEvents?.size ?: 0) > 0) {
                    // Only the first touch event decides. If it is an intent event, its own intent
                    // fires directly; otherwise the click is routed back through
                    // createClickIntent.
                    val event = m.touchEvents?.get(0)
                    if (event?.isIntent == true) {
                        event.toIntent()
                    } else {
                        createClickIntent(m.id)
                    }
                } else {
                    createClickIntent(m.id)
                }

                val touchRemoteViews = RemoteViews(context.packageName, WidgetResources.Layouts.kw_remoteviews_touch_area)
                // The padding is touchArea's distance from each edge of bgView, converted from px
                // by density. For example, left 60 px at density 3.0 gives padding 20.
                touchRemoteViews.setViewPadding(
                    WidgetResources.Ids.touch_padding,
                    (touchArea.left / density).toInt(),
                    (touchArea.top / density).toInt(),
                    ((bgView.width - touchArea.right) / density).toInt(),
                    ((bgView.height - touchArea.bottom) / density).toInt()
                )

                touchRemoteViews.setOnClickPendingIntent(
                    WidgetResources.Ids.touch_area,
                    intent!!.toPendingIntent(context = context)
                )

                remoteViews.addView(WidgetResources.Ids.touch_container, touchRemoteViews)
            }
        }
    }

    /**
     * Rebuilds the cache of touch-enabled modules for event handling.
     *
     * Recursively scans the module tree for modules with defined touch events.
     *
     * @param root The root layer module to scan.
     */
    protected fun rebuildTouchModules(root: RootLayerModule?) {
        // The cache is cleared first, so modules removed from the tree stop receiving touches.
        touchModules.clear()
        collectTouchModules(root)
    }

    /**
     * A null module adds nothing. Layer children are recursed into, while other children are
     * checked only for their own events and their children are not scanned.
     */
    private fun collectTouchModules(m: LayerModule?) {
        m?.touchEvents?.forEach { event ->
            if (event.hasAction()) {
                touchModules.add(m)
            }
        }
        m?.modules?.forEach {
            if (it is LayerModule) {
                collectTouchModules(it)
            } else {
                it?.touchEvents?.forEach { event ->
                    if (event.hasAction()) {
                        touchModules.add(it)
                    }
                }
            }
        }
    }

    /**
     * Builds a RemoteViews containing the rendered bitmap.
     *
     * Creates a RemoteViews with the specified background color and
     * the rendered image in the content ImageView.
     *
     * @param bitmap The rendered bitmap.
     * @param backgroundColor The background color for the container.
     * @return A configured RemoteViews ready for widget display.
     */
    fun updateRemoteViews(bitmap: Bitmap, backgroundColor: Int = 0): RemoteViews {
        // A fresh RemoteViews is built on each call, using whatever layout the subclass picks in
        // getContentLayout.
        val remoteViews = RemoteViews(context.packageName, getContentLayout())
        // The default 0 is a fully transparent ARGB color.
        remoteViews.setInt(WidgetResources.Ids.container, "setBackgroundColor", backgroundColor)
        remoteViews.setImageViewBitmap(WidgetResources.Ids.content, bitmap)
        return remoteViews
    }

}
