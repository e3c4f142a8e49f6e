/*
 * Resolves theme attributes to colors and resource ids against the light or dark app style chosen
 * from ThemeSettings, caching each result by attribute id. It also builds tinted icons from those
 * colors, and every icon method reads its color through getThemeColor. The caches ignore which
 * theme filled them, so clearCache must run after a theme switch, or stale values are returned.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import java.util.concurrent.ConcurrentHashMap
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.tintDrawable
import org.lansaza.lib.options.Theme
import resources.R as AppResources

object ThemeUtils {

    private val tag = AppLogger.tagFor(ThemeUtils::class.java)

    /**
     * Keyed by attribute id, holding resolved color ints.
     */
    private val colorCache = ConcurrentHashMap<Int, Int>()

    /** Keyed by attribute id, holding resolved resource ids; cleared together with colorCache. */
    private val resourceIdCache = ConcurrentHashMap<Int, Int>()

    @JvmStatic
    @StyleRes
    @Deprecated("This doesnt consider theme override, use ThemeActivity instead")
    fun getThemeStyle(context: Context): Int {
        return if (ThemeSettings.getInstance(context).getTheme() == Theme.DARK) {
            AppResources.style.AppTheme_Dark
        } else {
            AppResources.style.AppTheme_Light
        }
    }

    @Deprecated("This doesnt consider theme override, use ThemeActivity instead")
    fun getThemeResourceId(context: Context, @AttrRes resId: Int): Int {
        // The check happens outside the lock and the fill inside it; the colorCache monitor also
        // guards this cache, so clearCache cannot interleave with a fill.
        if (!resourceIdCache.containsKey(resId)) {
            synchronized(colorCache) {
                getThemeStyle(context).let { style ->
                    val arr = context.theme.obtainStyledAttributes(style, intArrayOf(resId))
                    // Returns 0 when the attribute is missing from the style, and that 0 is cached
                    // like any other value.
                    val resourceId = arr.getResourceId(0, 0)
                    arr.recycle()
                    resourceIdCache[resId] = resourceId
                }
            }
        }
        return resourceIdCache[resId]!!
    }

    @Deprecated("This doesnt consider theme override, use ThemeActivity instead")
    @JvmStatic
    fun getThemeColor(context: Context, @AttrRes color: Int): Int {
        if (!colorCache.containsKey(color)) {
            synchronized(colorCache) {
                getThemeStyle(context).let {
                    val arr = context.theme.obtainStyledAttributes(it, intArrayOf(color))
                    // Falls back to 0, which is fully transparent, when the style has no color for
                    // the attribute.
                    val c = arr.getColor(0, 0)
                    arr.recycle()
                    colorCache[color] = c
                }
            }
        }
        return colorCache[color]!!
    }

    @Deprecated("use context.getColor directly", replaceWith = ReplaceWith("context.getColor(color)"))
    @JvmStatic
    fun getColor(context: Context, @ColorRes color: Int): Int {
        return context.getColor(color)
    }

    /**
     * Call this after the theme changes, so the next lookups resolve against the newly chosen
     * style.
     */
    fun clearCache() {
        synchronized(colorCache) {
            colorCache.clear()
            resourceIdCache.clear()
        }
    }

    fun getIconDrawable(@DrawableRes icon: Int, context: Context): Drawable? {
        val d = ContextCompat.getDrawable(context, icon)
        d?.tintDrawable(getThemeColor(context, AppResources.attr.kustomIcons))
        return d
    }

    fun createIcon(icon: IIcon, context: Context): IconicsDrawable {
        return createIcon(icon, context, AppResources.attr.kustomIcons)
    }

    /**
     * color is an attribute id resolved through getThemeColor, not a color int; icons are 24 dp
     * with 2 dp of padding.
     */
    fun createIcon(icon: IIcon, context: Context, color: Int): IconicsDrawable {
        return IconicsDrawable(context, icon).apply {
            color(getThemeColor(context, color))
            sizeDp(24)
            paddingDp(2)
        }
    }

    fun createIconFromName(icon: String, context: Context, color: Int): IconicsDrawable {
        return try {
            IconicsDrawable(context, icon)
        } catch (ex: Exception) {
            AppLogger.errorWithException(tag, "Unable to create icon from string: $icon", ex)
            // An unknown name yields a blank drawable that still gets the color and size below, so
            // callers always receive a drawable.
            IconicsDrawable(context)
        }.apply {
            color(getThemeColor(context, color))
            sizeDp(24)
            paddingDp(2)
        }

    }
}
