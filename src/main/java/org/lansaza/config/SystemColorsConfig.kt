/*
 * Provides colors taken from the system wallpaper and from Material dynamic palettes, cached both
 * in memory and in the ConfigStore settings. getMaterialColor finds a palette and shade in one of
 * three ways: from a live dynamic theme, filling and optionally persisting a table of every
 * palette and shade at once; from the persisted table when dynamic colors are not allowed; or by
 * darkening a base color from WallpaperColorsCompat. getWallpaperColors either reads live colors
 * through readWallpaperColors and persists them, or restores the persisted copy. Both getters
 * share two cache fields, which onSettingsChanged and clearDynamicCaches null under opposite
 * conditions so that the next call reloads from the right source.
 */
package org.lansaza.config

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import com.google.android.material.color.DynamicColors
import com.google.android.material.R as AppResources
import com.google.gson.annotations.SerializedName
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.nearestValue
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.serialization.fromJsonOrNull
import org.lansaza.lib.serialization.toJsonAny
import org.lansaza.lib.utils.LazyValue

/**
 * The constructor is private, so instances come only through the companion, which passes this
 * constructor reference to LazyValue.
 */
class SystemColorsConfig private constructor(context: Context) : ConfigStore(context, true) {

    companion object : LazyValue<SystemColorsConfig, Context>(::SystemColorsConfig) {

        private const val SCHEMA_VERSION = 2

        /**
         * Every cache key is built only from these shades, so a lookup can succeed only for a
         * shade that appears in this list.
         */
        private val SHADES = listOf(0, 10, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000)

        private const val WALLPAPER_KEY = "wallpaper_colors"

        private const val MATERIAL_KEY = "material_colors"

        enum class MaterialPalette {
            ACCENT1, ACCENT2, ACCENT3, NEUTRAL1, NEUTRAL2
        }

        data class MaterialColor(val palette: MaterialPalette, val shade: Int) {
            /**
             * The key uses the enum ordinal, so ACCENT2 with shade 500 becomes "1_500". Reordering
             * MaterialPalette would make persisted caches map to the wrong palettes.
             */
            val key: String = "${palette.ordinal}_$shade"
        }

        /**
         * This is the JSON wrapper for the persisted table, stored under MATERIAL_KEY as string
         * keys from MaterialColor.key mapped to ARGB ints.
         */
        data class MaterialColorsCache(
            @SerializedName("colors") val colors: Map<String, Int>
        )

        /**
         * Zero colors and a false dark-theme flag are what callers get when nothing could be read.
         * Renaming a SerializedName would stop previously persisted JSON from filling that field.
         */
        data class WallpaperColorsCompat(
            @ColorInt
            @SerializedName("primary_color")
            var primaryColor: Int = 0,
            @ColorInt
            @SerializedName("secondary_color")
            var secondaryColor: Int = 0,
            @ColorInt
            @SerializedName("tertiary_color")
            var tertiaryColor: Int = 0,
            @SerializedName("prefers_dark_theme")
            var prefersDarkTheme: Boolean = false
        )

        @ColorRes
        @RequiresApi(Build.VERSION_CODES.S)
        fun getMaterialColorResId(palette: MaterialPalette, shade: Int): Int {
            /**
             * Inside each palette, a shade between two steps rounds up to the next step. For
             * example, 150 gives the 200 resource and 901 gives 1000. Only an exact 0 gives the 0
             * resource, so a negative shade falls into the 10 branch.
             */
            return when (palette) {
                MaterialPalette.ACCENT1 -> when {
                    shade == 0 -> android.R.color.system_accent1_0
                    shade <= 10 -> android.R.color.system_accent1_10
                    shade <= 50 -> android.R.color.system_accent1_50
                    shade <= 100 -> android.R.color.system_accent1_100
                    shade <= 200 -> android.R.color.system_accent1_200
                    shade <= 300 -> android.R.color.system_accent1_300
                    shade <= 400 -> android.R.color.system_accent1_400
                    shade <= 500 -> android.R.color.system_accent1_500
                    shade <= 600 -> android.R.color.system_accent1_600
                    shade <= 700 -> android.R.color.system_accent1_700
                    shade <= 800 -> android.R.color.system_accent1_800
                    shade <= 900 -> android.R.color.system_accent1_900
                    else -> android.R.color.system_accent1_1000
                }
                MaterialPalette.ACCENT2 -> when {
                    shade == 0 -> android.R.color.system_accent2_0
                    shade <= 10 -> android.R.color.system_accent2_10
                    shade <= 50 -> android.R.color.system_accent2_50
                    shade <= 100 -> android.R.color.system_accent2_100
                    shade <= 200 -> android.R.color.system_accent2_200
                    shade <= 300 -> android.R.color.system_accent2_300
                    shade <= 400 -> android.R.color.system_accent2_400
                    shade <= 500 -> android.R.color.system_accent2_500
                    shade <= 600 -> android.R.color.system_accent2_600
                    shade <= 700 -> android.R.color.system_accent2_700
                    shade <= 800 -> android.R.color.system_accent2_800
                    shade <= 900 -> android.R.color.system_accent2_900
                    else -> android.R.color.system_accent2_1000
                }
                MaterialPalette.ACCENT3 -> when {
                    shade == 0 -> android.R.color.system_accent3_0
                    shade <= 10 -> android.R.color.system_accent3_10
                    shade <= 50 -> android.R.color.system_accent3_50
                    shade <= 100 -> android.R.color.system_accent3_100
                    shade <= 200 -> android.R.color.system_accent3_200
                    shade <= 300 -> android.R.color.system_accent3_300
                    shade <= 400 -> android.R.color.system_accent3_400
                    shade <= 500 -> android.R.color.system_accent3_500
                    shade <= 600 -> android.R.color.system_accent3_600
                    shade <= 700 -> android.R.color.system_accent3_700
                    shade <= 800 -> android.R.color.system_accent3_800
                    shade <= 900 -> android.R.color.system_accent3_900
                    else -> android.R.color.system_accent3_1000
                }
                MaterialPalette.NEUTRAL1 -> when {
                    shade == 0 -> android.R.color.system_neutral1_0
                    shade <= 10 -> android.R.color.system_neutral1_10
                    shade <= 50 -> android.R.color.system_neutral1_50
                    shade <= 100 -> android.R.color.system_neutral1_100
                    shade <= 200 -> android.R.color.system_neutral1_200
                    shade <= 300 -> android.R.color.system_neutral1_300
                    shade <= 400 -> android.R.color.system_neutral1_400
                    shade <= 500 -> android.R.color.system_neutral1_500
                    shade <= 600 -> android.R.color.system_neutral1_600
                    shade <= 700 -> android.R.color.system_neutral1_700
                    shade <= 800 -> android.R.color.system_neutral1_800
                    shade <= 900 -> android.R.color.system_neutral1_900
                    else -> android.R.color.system_neutral1_1000
                }
                MaterialPalette.NEUTRAL2 -> when {
                    shade == 0 -> android.R.color.system_neutral2_0
                    shade <= 10 -> android.R.color.system_neutral2_10
                    shade <= 50 -> android.R.color.system_neutral2_50
                    shade <= 100 -> android.R.color.system_neutral2_100
                    shade <= 200 -> android.R.color.system_neutral2_200
                    shade <= 300 -> android.R.color.system_neutral2_300
                    shade <= 400 -> android.R.color.system_neutral2_400
                    shade <= 500 -> android.R.color.system_neutral2_500
                    shade <= 600 -> android.R.color.system_neutral2_600
                    shade <= 700 -> android.R.color.system_neutral2_700
                    shade <= 800 -> android.R.color.system_neutral2_800
                    shade <= 900 -> android.R.color.system_neutral2_900
                    else -> android.R.color.system_neutral2_1000
                }
            }
        }

        fun readWallpaperColors(context: Context): WallpaperColorsCompat {
            val result = WallpaperColorsCompat()
            // When dynamic colors are not allowed, no wallpaper access happens and the all-default
            // instance is returned.
            if (!BuildEnv.isDynamicColorsAllowed()) {
                return result
            }
            // Below API O_MR1, or when the system returns no colors, the result also keeps its
            // defaults. Secondary and tertiary colors may be absent, and they then stay 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                val wm = WallpaperManager.getInstance(context)
                val colors =
                    wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
                if (colors != null) {
                    result.primaryColor = colors.primaryColor.toArgb()
                    colors.secondaryColor?.let {
                        result.secondaryColor = it.toArgb()
                    }
                    colors.tertiaryColor?.let {
                        result.tertiaryColor = it.toArgb()
                    }
                    try {
                        // getColorHints is looked up by reflection. Any failure only logs a
                        // warning and leaves prefersDarkTheme false, while the colors already
                        // copied are kept.
                        val pColorsHints = WallpaperColors::class.java.getMethod("getColorHints")
                        val hints = pColorsHints.invoke(colors) as Int
                        // This is a bitmask test: the flag is true only when the
                        // HINT_SUPPORTS_DARK_THEME bit is set in hints.
                        result.prefersDarkTheme =
                            hints and WallpaperColors.HINT_SUPPORTS_DARK_THEME == WallpaperColors.HINT_SUPPORTS_DARK_THEME
                    } catch (e: Exception) {
                        Logger.warning(logTag, "Unable to get hints from wp colors", e)
                    }
                }
            }
            return result
        }

        @ColorInt
        fun adjustBrightness(@ColorInt color: Int, brightness: Float): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            // Only the HSV value is scaled, and the factor is clamped to 0..1, so brightness 0.5
            // halves it and 2 leaves it unchanged. HSVToColor returns an opaque color, so the
            // input alpha is dropped.
            hsv[2] *= brightness.coerceIn(0f, 1f) // value component
            return Color.HSVToColor(hsv)
        }

    }

    /**
     * Holds the colors last read or restored. getWallpaperColors returns this same instance, so
     * changing its var fields changes what later calls see.
     */
    private var wallpaperColors: WallpaperColorsCompat? = null
    /**
     * The value is null until the first lookup. On the persisted path it becomes an empty map when
     * nothing was stored, so storage is read only once per reset.
     */
    private var materialCache: Map<String, Int>? = null

    /**
     * When dynamic colors are no longer allowed, both caches are dropped so that the next getter
     * call loads persisted values instead of the live ones held until now.
     */
    override fun onSettingsChanged() {
        if (!BuildEnv.isDynamicColorsAllowed()) {
            materialCache = null
            wallpaperColors = null
        }
    }


    /**
     * The opposite condition of onSettingsChanged: clearing only while dynamic colors are allowed
     * makes the next getter call re-read the live wallpaper and theme.
     */
    fun clearDynamicCaches() {
        if (BuildEnv.isDynamicColorsAllowed()) {
            wallpaperColors = null
            materialCache = null
        }
    }


    @Synchronized
    @ColorInt
    fun getMaterialColor(
        palette: MaterialPalette,
        shade: Int,
        legacyColors: WallpaperColorsCompat
    ): Int {
        // The snapped shade is used only for the cache key. The darkening fallback below still
        // uses the raw shade.
        val nearestShade = SHADES.nearestValue(shade)
        val materialColor = MaterialColor(palette, nearestShade)
        // This live branch needs both the build setting and platform support. If either is
        // missing, control goes to the else branch.
        if (BuildEnv.isDynamicColorsAllowed() && DynamicColors.isDynamicColorAvailable()) {
            val cached = materialCache?.get(materialColor.key)
            if (cached != null) {
                return cached
            }
            val timeStart = System.currentTimeMillis()
            val theme = DynamicColors.wrapContextIfAvailable(
                context,
                AppResources.style.ThemeOverlay_Material3_DynamicColors_DayNight
            )
            // A single miss rebuilds all 5 palettes × 13 shades, giving 65 colors, so later
            // lookups of any palette are served from materialCache.
            val resultMap = MaterialPalette.values().flatMap { palette ->
                SHADES.map { shade ->
                    val key = MaterialColor(palette, shade)
                    val color = theme.getColor(getMaterialColorResId(palette, shade))
                    key to color
                }
            }.toMap()
            materialCache = resultMap.map { (key, color) -> key.key to color }.toMap().toMutableMap()
            if (BuildEnv.canPersistColors()) {
                materialCache?.let {
                    setString(MATERIAL_KEY, MaterialColorsCache(it).toJsonAny())
                }
            }
            Logger.debug(logTag, "Reloaded Material colors ${System.currentTimeMillis() - timeStart}ms")
            // This lookup assumes nearestShade is one of SHADES, since resultMap holds only those
            // shades. Any other value would throw here.
            return resultMap[materialColor]!!

        } else {
            // When dynamic colors are allowed but DynamicColors is unavailable, this block is
            // skipped and the cache is never consulted, so every call computes the approximation.
            if (!BuildEnv.isDynamicColorsAllowed()) {
                if (materialCache == null) {
                    val cache = getString(MATERIAL_KEY)
                        .fromJsonOrNull<MaterialColorsCache>(MaterialColorsCache::class.java)
                    // Missing or unparsable JSON leaves an empty map. A key not found in it falls
                    // through to the approximation instead of retrying storage.
                    materialCache = cache?.colors?.toMutableMap() ?: HashMap()
                }
                val cached = materialCache?.get(materialColor.key)
                if (cached != null) {
                    return cached
                }
            }
            // Approximate the shade by darkening the base color
            val base = when (palette) {
                // The accent palettes use the caller's wallpaper colors, which are 0 when unknown,
                // while the neutral palettes use fixed grays.
                MaterialPalette.ACCENT1 -> legacyColors.primaryColor
                MaterialPalette.ACCENT2 -> legacyColors.secondaryColor
                MaterialPalette.ACCENT3 -> legacyColors.tertiaryColor
                MaterialPalette.NEUTRAL1 -> Color.GRAY
                MaterialPalette.NEUTRAL2 -> Color.DKGRAY
            }
            // The factor is 1 − shade/1000, so shade 300 keeps 70% brightness and 1000 gives
            // black. A shade above 1000 gives a negative factor, which adjustBrightness clamps to
            // 0.
            return adjustBrightness(
                base,
                1 - shade * 0.001f
            )
        }
    }

    @Synchronized
    fun getWallpaperColors(): WallpaperColorsCompat {
        // A read happens only while the field is null, so live colors are read once until one of
        // the clearing methods resets the field.
        if (wallpaperColors == null) {
            if (BuildEnv.isDynamicColorsAllowed()) {
                // readWallpaperColors never returns null, so once dynamic colors are allowed the
                // field is always filled, even with defaults, and that result is persisted when
                // persistence is permitted.
                wallpaperColors = readWallpaperColors(context)
                if (BuildEnv.canPersistColors()) {
                    val colors = wallpaperColors
                    if (colors != null) {
                        Logger.debug(logTag, "Persisting wallpaper colors")
                        setString(
                            WALLPAPER_KEY,
                            colors.toJsonAny()
                        )
                    }
                }
            } else {
                // An empty or absent stored string skips parsing. The field then stays null, so
                // each later call tries the stored value again.
                val persisted = getString(WALLPAPER_KEY).nullIfEmpty()
                if (persisted != null) {
                    wallpaperColors = persisted.fromJsonOrNull<WallpaperColorsCompat>(
                        WallpaperColorsCompat::class.java
                    )
                }
            }
        }
        // When nothing could be loaded, a new default instance is returned, and it is not cached.
        return wallpaperColors ?: WallpaperColorsCompat()
    }

}
