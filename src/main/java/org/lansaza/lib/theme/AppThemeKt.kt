/*
 * Supplies the app's colors, dimensions, shapes and typography to composed content, both through
 * its own composition locals and through MaterialTheme. AppTheme builds each default from the
 * parameters before it, so a changed palette or dimension set flows into colors, typography and
 * shapes unless those are passed in directly. KustomTheme maps a theme option and a build variant
 * to one of eight palettes and hands that palette to AppTheme. Each local falls back to its
 * default set when it is read outside any provider.
 */
package org.lansaza.lib.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.BuildVariant
import org.lansaza.lib.options.Theme

/**
 * These are static locals, so providing a new value recomposes everything below the provider, not
 * only the code that reads it.
 */
val colorSchemeLocal: ProvidableCompositionLocal<AppColors> =
    staticCompositionLocalOf { defaultColorScheme() }

val dimensionsLocal: ProvidableCompositionLocal<AppDimens> =
    staticCompositionLocalOf { defaultDimensions() }

val shapesLocal: ProvidableCompositionLocal<AppShapes> =
    staticCompositionLocalOf { defaultShapes() }

val typographyLocal: ProvidableCompositionLocal<AppTypography> =
    staticCompositionLocalOf { defaultTypography() }

@Composable
fun AppTheme(
    dimensions: AppDimens = AppDims.appDims(),
    palette: AppColorPalette = if (isSystemInDarkTheme()) AppColorPalette.DARK_BLUE else AppColorPalette.LIGHT_RED,
    colors: AppColors = AppColorsProvider.colorsFor(palette),
    fontFamilies: FontFamilies = appFontFamilies(),
    typography: AppTypography = buildTypography(fontFamilies, colors, dimensions),
    shapes: AppShapes = createAppShapes(dimensions),
    content: @Composable () -> Unit
) {
    // The app locals and MaterialTheme are filled from the same values, so content sees the full
    // app types and matching Material subsets.
    CompositionLocalProvider(
        colorSchemeLocal provides colors,
        dimensionsLocal provides dimensions,
        shapesLocal provides shapes,
        typographyLocal provides typography
    ) {
        MaterialTheme(
            colors = colors.materialColors,
            typography = typography.material,
            shapes = shapes.materialShapes,
            content = content
        )
    }
}

/**
 * Picks a light or dark palette from the theme option, tinted by the build variant.
 */
@Composable
fun KustomTheme(
    theme: Theme? = Theme.DARK_NEW,
    variant: BuildVariant? = BuildEnv.currentVariant(),
    content: @Composable () -> Unit
) {
    // Any option other than the two light ones, null included, gives a dark palette; for example,
    // a null theme with the green variant yields DARK_GREEN.
    val isDark = when (theme) {
        Theme.LIGHT_NEW, Theme.LIGHT -> false
        else -> true
    }
    val palette =
        if (isDark) {
            when (variant) {
                BuildVariant.redVariant -> AppColorPalette.DARK_RED
                BuildVariant.orangeVariant -> AppColorPalette.DARK_ORANGE
                BuildVariant.greenVariant -> AppColorPalette.DARK_GREEN
                else -> AppColorPalette.DARK_BLUE
            }
        } else {
            when (variant) {
                BuildVariant.redVariant -> AppColorPalette.LIGHT_RED
                BuildVariant.orangeVariant -> AppColorPalette.LIGHT_ORANGE
                BuildVariant.greenVariant -> AppColorPalette.LIGHT_GREEN
                else -> AppColorPalette.LIGHT_BLUE
            }

        }

    // Only the palette is passed, so colors, typography and shapes are rebuilt from it using
    // AppTheme's default dimensions and fonts.
    AppTheme(
        palette = palette,
        content = content
    )
}

private fun defaultColorScheme(): AppColors =
    AppColorsProvider.defaultColors()

private fun defaultDimensions(): AppDimens =
    AppDims.defaultDims

private fun defaultShapes(): AppShapes =
    getDefaultAppShapes()

private fun defaultTypography(): AppTypography {
    return createDefaultTypography()
}
