/*
 * Gives composables the theme: an object reads four static composition locals, and the AppTheme
 * composable fills them and feeds MaterialTheme from the same values. KustomTheme picks a palette
 * from a light/dark option and the build variant, then delegates to AppTheme. Outside any
 * AppTheme, each local yields a set built from defaults.
 */
package org.lansaza.lib.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import org.lansaza.config.BuildEnv
import androidx.compose.runtime.ReadOnlyComposable
import org.lansaza.config.variants.AppVariant
import org.lansaza.lib.options.Theme

/**
 * The current theme values at the caller's place in the tree; a nested AppTheme overrides the outer
 * one for its subtree.
 */
object AppTheme {
    /**
     * Returns the nearest provided value, or the default set when no AppTheme encloses the caller.
     */
    val colors: AppColors
        @Composable @ReadOnlyComposable get() = LocalAppColors.current

    val dims: Dimens
        @Composable @ReadOnlyComposable get() = LocalDimens.current

    val shapes: AppShapes
        @Composable @ReadOnlyComposable get() = LocalAppShapes.current

    val typography: AppTypography
        @Composable @ReadOnlyComposable get() = LocalAppTypography.current
}

/** The same accessors under the name most screens use. */
typealias KustomTheme = AppTheme

/**
 * Static locals: providing a different value recomposes the whole subtree, not only readers.
 */
internal val LocalAppColors = staticCompositionLocalOf<AppColors> { defaultAppColors() }

internal val LocalDimens = staticCompositionLocalOf<Dimens> { defaultDimens() }

internal val LocalAppShapes = staticCompositionLocalOf<AppShapes> { defaultAppShapes() }

internal val LocalAppTypography = staticCompositionLocalOf<AppTypography> { defaultAppTypography() }

/**
 * Root theme wrapper for Compose-based UI across the app.
 */
@Composable
fun AppTheme(
    dimens: Dimens = appDims(),
    palette: AppColorPalette = if (isSystemInDarkTheme()) AppColorPalette.DARK_BLUE else AppColorPalette.LIGHT_RED,
    colors: AppColors = rememberAppColors(palette),
    fonts: AppFontFamilies = rememberAppFonts(),
    typography: AppTypography = createAppTypography(fonts, colors, dimens),
    shapes: AppShapes = createAppShapes(dimens),
    content: @Composable () -> Unit,
) {
    // Defaults are evaluated in order, so passing only dimens still sizes typography and shapes
    // from it, and passing only palette recolors colors and typography; a dark system setting
    // gives DARK_BLUE, otherwise LIGHT_RED.
    CompositionLocalProvider(
        LocalAppColors provides colors,
        LocalDimens provides dimens,
        LocalAppShapes provides shapes,
        LocalAppTypography provides typography,
    ) {
        // Material components get converted copies of the same colors, typography and Shapes.
        MaterialTheme(
            colors = colors.toMaterialColors(),
            typography = typography.toMaterialTypography(),
            shapes = shapes.materialShapes,
            content = content,
        )
    }
}

/**
 * Compose theme whose palette follows the given theme and build variant.
 */
@Composable
fun KustomTheme(
    theme: Theme? = Theme.DARK_NEW,
    variant: AppVariant? = BuildEnv.get(),
    content: @Composable () -> Unit,
) {
    // Any theme other than LIGHT_NEW or LIGHT, null included, takes the dark branch; a null or
    // unlisted variant gets blue. E.g. LIGHT with kwgtVariant gives LIGHT_ORANGE.
    val palette =
        when (theme) {
            Theme.LIGHT_NEW, Theme.LIGHT ->
                when (variant) {
                    AppVariant.klckVariant -> AppColorPalette.LIGHT_RED
                    AppVariant.kwgtVariant -> AppColorPalette.LIGHT_ORANGE
                    AppVariant.klwpVariant -> AppColorPalette.LIGHT_GREEN
                    else -> AppColorPalette.LIGHT_BLUE
                }
            else ->
                when (variant) {
                    AppVariant.klckVariant -> AppColorPalette.DARK_RED
                    AppVariant.kwgtVariant -> AppColorPalette.DARK_ORANGE
                    AppVariant.klwpVariant -> AppColorPalette.DARK_GREEN
                    else -> AppColorPalette.DARK_BLUE
                }
        }

    // Only the palette is passed, so dims, fonts, typography and shapes take AppTheme's defaults.
    AppTheme(
        palette = palette,
        content = content,
    )
}
