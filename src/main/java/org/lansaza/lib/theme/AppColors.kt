/*
 * Defines the app's color palettes and turns one into the full set of UI colors. Each
 * AppColorPalette pairs a dark or light base with an AccentShades entry, whose shades are read
 * from ThemeColors once, when that enum is first used. appColorsFor fills AppColors from the
 * accent shades and from ThemeColors greys chosen by the base. toMaterialColors hands the matching
 * subset to Material components, and rememberAppColors keeps one result per palette in the
 * composition.
 */
package org.lansaza.lib.theme

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * The eight app palettes: light or dark, each in one of the four accent colors.
 */
enum class AppColorPalette(val isDark: Boolean, val accent: AccentShades) {
    /**
     * Palettes differ only in their two constructor values. appColorsFor reads isDark to choose
     * the grey set, and accent for the primary, secondary, cursor and header shades.
     */
    LIGHT_BLUE(false, AccentShades.BLUE),
    LIGHT_RED(false, AccentShades.RED),
    LIGHT_ORANGE(false, AccentShades.ORANGE),
    LIGHT_GREEN(false, AccentShades.GREEN),
    DARK_BLUE(true, AccentShades.BLUE),
    DARK_RED(true, AccentShades.RED),
    DARK_ORANGE(true, AccentShades.ORANGE),
    DARK_GREEN(true, AccentShades.GREEN);

    /** Accent, its dark and light shades and its 30% and 10% tints, from ThemeColors. */
    enum class AccentShades(val main: Long, val dark: Long, val light: Long, val tint: Long, val faint: Long) {
        /**
         * Each accent takes five consecutive ThemeColors entries in the order main, dark, light,
         * tint, faint. BLUE starts at color33 and each later accent starts five entries further
         * on.
         */
        BLUE(ThemeColors.INSTANCE.color33, ThemeColors.INSTANCE.color34, ThemeColors.INSTANCE.color35, ThemeColors.INSTANCE.color36, ThemeColors.INSTANCE.color37),
        RED(ThemeColors.INSTANCE.color38, ThemeColors.INSTANCE.color39, ThemeColors.INSTANCE.color40, ThemeColors.INSTANCE.color41, ThemeColors.INSTANCE.color42),
        ORANGE(ThemeColors.INSTANCE.color43, ThemeColors.INSTANCE.color44, ThemeColors.INSTANCE.color45, ThemeColors.INSTANCE.color46, ThemeColors.INSTANCE.color47),
        GREEN(ThemeColors.INSTANCE.color48, ThemeColors.INSTANCE.color49, ThemeColors.INSTANCE.color50, ThemeColors.INSTANCE.color51, ThemeColors.INSTANCE.color52),
    }
}

/**
 * Semantic colors of the app UI.
 */
@Immutable
data class AppColors(
    val isDark: Boolean,
    val primary: Color,
    val primaryVariant: Color,
    val secondary: Color,
    val accent: Color,
    val accentTint: Color,
    val background: Color,
    val backgroundSecondary: Color,
    val surface: Color,
    val onBackground: Color,
    val onSurface: Color,
    val onSurfaceVariant: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textHint: Color,
    val textHeader: Color,
    val disabled: Color,
    val divider: Color,
    val error: Color,
    val success: Color,
    val formula: SyntaxColors,
    val cursor: Color,
    val boxBackground: Color,
    val boxBorder: Color,
    val checkerPrimary: Color,
    val checkerSecondary: Color,
    val snackbarBackground: Color,
    val snackbarContent: Color,
    val snackbarAction: Color,
) {
    /**
     * Text on the error color reuses onBackground rather than a color of its own, and
     * toMaterialColors passes it on as Material's onError.
     */
    val onError: Color get() = onBackground

    /** The Material colors stock components read. */
    fun toMaterialColors(): Colors = Colors(
        primary = primary,
        primaryVariant = primaryVariant,
        secondary = secondary,
        secondaryVariant = primaryVariant,
        background = background,
        surface = surface,
        error = error,
        onPrimary = if (isDark) Color.Black else Color.White,
        onSecondary = if (isDark) Color.Black else Color.White,
        onBackground = onBackground,
        onSurface = onSurface,
        onError = onError,
        isLight = !isDark,
    )
}

/**
 * Reinterprets the stored Long bits as the ULong that a Compose Color wraps, with no change to the
 * bits.
 */
private fun color(value: Long) = Color(value.toULong())

/** The colors of one palette: dark or light greys from ThemeColors, tinted by its accent. */
fun appColorsFor(palette: AppColorPalette): AppColors {
    val t = ThemeColors.INSTANCE
    val a = palette.accent
    // The dark base fills the surfaces from the low ThemeColors entries, color1 to color6, and
    // draws text in color8, which is the light base's background. Secondary and textHeader take
    // the accent's light shade here, where the light base takes its dark shade.
    return if (palette.isDark) {
        AppColors(
            isDark = true,
            primary = color(a.main),
            primaryVariant = color(a.dark),
            secondary = color(a.light),
            accent = color(a.main),
            accentTint = color(a.tint),
            background = color(t.color1),
            backgroundSecondary = color(t.color2),
            surface = color(t.color3),
            onBackground = color(t.color8),
            onSurface = color(t.color8),
            onSurfaceVariant = color(t.color16),
            textPrimary = color(t.color8),
            textSecondary = color(t.color16),
            textHint = color(t.color17),
            textHeader = color(a.light),
            disabled = color(t.color19),
            divider = color(t.color18),
            error = color(t.color53),
            success = color(t.color55),
            formula = SyntaxColors.Dark,
            cursor = color(a.main),
            boxBackground = color(t.color4),
            boxBorder = color(t.color6),
            checkerPrimary = color(t.color4),
            checkerSecondary = color(t.color6),
            snackbarBackground = color(t.color5),
            snackbarContent = color(t.color8),
            snackbarAction = color(a.light),
        )
    } else {
        // Mirrors the dark branch with the higher entries, color8 to color29. snackbarContent and
        // snackbarAction are the same as in the dark branch, and success is color55 in both.
        AppColors(
            isDark = false,
            primary = color(a.main),
            primaryVariant = color(a.dark),
            secondary = color(a.dark),
            accent = color(a.main),
            accentTint = color(a.tint),
            background = color(t.color8),
            backgroundSecondary = color(t.color10),
            surface = color(t.color9),
            onBackground = color(t.color24),
            onSurface = color(t.color24),
            onSurfaceVariant = color(t.color25),
            textPrimary = color(t.color24),
            textSecondary = color(t.color25),
            textHint = color(t.color26),
            textHeader = color(a.dark),
            disabled = color(t.color28),
            divider = color(t.color29),
            error = color(t.color54),
            success = color(t.color55),
            formula = SyntaxColors.Light,
            cursor = color(a.main),
            boxBackground = color(t.color11),
            boxBorder = color(t.color14),
            checkerPrimary = color(t.color11),
            checkerSecondary = color(t.color14),
            snackbarBackground = color(t.color4),
            snackbarContent = color(t.color8),
            snackbarAction = color(a.light),
        )
    }
}

/**
 * Keyed on palette, so appColorsFor runs again only when a different palette is passed.
 * Recompositions with the same palette reuse the stored AppColors.
 */
@Composable
fun rememberAppColors(palette: AppColorPalette): AppColors = remember(palette) { appColorsFor(palette) }

/**
 * Fallback used when no palette is given, for example by defaultAppTypography: the dark base with
 * the blue accent.
 */
internal fun defaultAppColors(): AppColors = appColorsFor(AppColorPalette.DARK_BLUE)
