/*
 * Renders widget content as RemoteViews with a bitmap and lays click areas over modules whose
 * touch events have actions. setRootModule must run first to flatten the module tree into a cache.
 * applyTouchAreas then turns each cached visible module's rectangle into a padded area with a
 * pending intent, and getTouchUpdateFlags runs a module's events to collect content flags.
 */
package org.lansaza.lib.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.widget.RemoteViews

import org.lansaza.engine.R
import org.lansaza.lib.KContext
import org.lansaza.lib.KLog
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.extensions.toPendingIntent
import org.lansaza.lib.inject.AppContext
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule

abstract class RemoteViewsContext(@AppContext val appContext: Context) : KContext {

    override fun getContext(): Context = appContext

    /**
     * Touch cache read by applyTouchAreas and getTouchUpdateFlags; only setRootModule refills it.
     */
    private val modules: MutableList<RenderModule> = ArrayList()

    open val layoutId: Int
        get() = R.layout.kw_remoteviews_content_center_crop

    /**
     * Creates the [RemoteViews] using the [bitmap]
     **/
    fun createRemoteViews(bitmap: Bitmap, defaultBackground: Int): RemoteViews {
        val views = RemoteViews(context.packageName, layoutId)
        views.setInt(R.id.container, "setBackgroundColor", defaultBackground)
        views.setImageViewBitmap(R.id.content, bitmap)
        return views
    }

    protected fun setRootModule(root: RootLayerModule?) {
        // Clearing first keeps modules from an earlier root out of the cache; a null root leaves
        // it empty.
        modules.clear()
        collectTouchModules(root)
    }

    /**
     * Apply touch areas
     **/
    protected fun applyTouchAreas(root: RootLayerModule?, rootView: RemoteViews) {
        // Old areas are removed so that repeated calls do not stack duplicate overlays.
        rootView.removeAllViews(R.id.touch_container)
        // Full-touch fallback for taps outside any module area; a null root gives an empty id.
        val defaultIntent = buildIntent(root?.id ?: "", true)
        rootView.setOnClickPendingIntent(R.id.container, defaultIntent.toPendingIntent(context))

        val tmpRect = Rect()
        root?.rootLayout?.let { layout ->
            // Lazy evaluation keeps each module's own touch rect in tmpRect while its area is built
            modules.asSequence()
                    .filter { it !is RootLayerModule }
                    .filter { it.isVisible && it.view.let { v -> v.getDrawingRect(tmpRect); layout.offsetDescendantRectToMyCoords(v, tmpRect); true } }
                    .forEach { module ->
                        val intent = if ((module.getTouchEvents()?.size ?: 0) > 0
                                && module.getTouchEvents()?.get(0)?.isIntent == true)
                            // A first event that is an intent is fired directly; otherwise the
                            // subclass builds one for the module id.
                            module.getTouchEvents()!![0].toIntent()
                        else
                            buildIntent(module.id, false)

                        val linearLayout = RemoteViews(context.packageName, R.layout.kw_remoteviews_touch_area)
                        // Insets the area to the module rect divided by density: density 3, left
                        // 90 and right 240 in width 300 give left 30 and right 20.
                        linearLayout.setViewPadding(R.id.touch_padding,
                                (tmpRect.left / getDensity()).toInt(),
                                (tmpRect.top / getDensity()).toInt(),
                                ((layout.width - tmpRect.right) / getDensity()).toInt(),
                                ((layout.height - tmpRect.bottom) / getDensity()).toInt())

                        linearLayout.setOnClickPendingIntent(R.id.touch_area,
                                intent.toPendingIntent(context))

                        rootView.addView(R.id.touch_container, linearLayout)
                    }
        }
    }

    /**
     * Create an [Intent] that will send an [TouchEvent].
     */
    protected abstract fun buildIntent(moduleId: String, fullTouch: Boolean): Intent

    protected abstract fun getDensity() : Float

    /**
     * Obtains the [ContentFlags] for the given module
     */
    fun getTouchUpdateFlags(moduleId: String): ContentFlags {
        // Only the first cached entry with this id is used; unknown ids are logged and give NONE.
        val module = modules.firstOrNull { it.id == moduleId }
        if (module == null) {
            KLog.w(TAG, "Module $moduleId not found in touch cache")
            return ContentFlags.NONE
        }
        val flags = ContentFlags()
        // execute runs before the ||, so every event executes even after one has handled the
        // touch; handled ends true if any returned true.
        val handled = module.getTouchEvents()
                ?.fold(false) { handled, touchAction ->
                    touchAction.execute(flags, null, handled) || handled
                } ?: false
        // Flags are returned only when something handled the touch and set at least one flag.
        return if (handled && !flags.isEmpty) flags else ContentFlags.NONE
    }

    /**
     * Collects modules with touch events
     */
    private fun collectTouchModules(module: LayerModule?) {
        // The module is added once per event that has an action, so two such events add it twice.
        if (module != null) {
            module.getTouchEvents()?.asSequence()
                    ?.filter { it.hasAction() }
                    ?.forEach { _ -> modules.add(module) }
        }
        module?.getModules()?.forEach { child ->
            when (child) {
                is LayerModule -> collectTouchModules(child)
                else -> if (child != null) {
                    child.getTouchEvents()?.asSequence()?.forEach { t ->
                        if (t.hasAction()) {
                            modules.add(child)
                        }
                    }
                }
            }
        }
    }
}
