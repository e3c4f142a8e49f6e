/*
 * Builds the app's text styles from fonts, sizes and colors, and maps eight of them onto
 * Material's typography slots. createAppTypography fills every field through one local helper.
 * defaultAppTypography feeds it platform font families together with the default colors and
 * dimens.
 */
package org.lansaza.lib.theme

import androidx.compose.material.Typography
import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/**
 * Text styles of the app UI; formula input and labels use the monospace family.
 */
@Immutable
data class AppTypography(
    val header: TextStyle,
    val title: TextStyle,
    val titleSmall: TextStyle,
    val subtitle: TextStyle,
    val toolbarTitle: TextStyle,
    val body: TextStyle,
    val bodySmall: TextStyle,
    val caption: TextStyle,
    val button: TextStyle,
    val label: TextStyle,
    val labelMonospace: TextStyle,
    val input: TextStyle,
    val inputMonospace: TextStyle,
) {
    /** The Material typography stock components read. */
    fun toMaterialTypography(): Typography = Typography(
        h5 = header,
        h6 = title,
        subtitle1 = subtitle,
        subtitle2 = titleSmall,
        body1 = body,
        body2 = bodySmall,
        button = button,
        caption = caption,
    )
}

/**
 * Sizes come from the dimens, families from the fonts and text colors from the colors.
 */
fun createAppTypography(fonts: AppFontFamilies, colors: AppColors, dimens: Dimens): AppTypography {
    // The defaults are normal weight and textPrimary, so only styles that differ name a weight or
    // a color. Every default color comes from the given colors and therefore follows the palette.
    fun style(family: FontFamily, size: androidx.compose.ui.unit.TextUnit, weight: FontWeight = FontWeight.Normal, color: androidx.compose.ui.graphics.Color = colors.textPrimary) =
        TextStyle(fontFamily = family, fontSize = size, fontWeight = weight, color = color)
    // title and toolbarTitle get the same family, size, weight and color. header alone takes
    // textHeader, an accent shade, while subtitle and caption take textSecondary.
    return AppTypography(
        header = style(fonts.headerFontFamily, dimens.textSizeH5, FontWeight.Bold, colors.textHeader),
        title = style(fonts.headerFontFamily, dimens.textSizeH6, FontWeight.Medium),
        titleSmall = style(fonts.headerFontFamily, dimens.textSizeRegular, FontWeight.Medium),
        subtitle = style(fonts.textFontFamily, dimens.textSizeMedium, color = colors.textSecondary),
        toolbarTitle = style(fonts.headerFontFamily, dimens.textSizeH6, FontWeight.Medium),
        body = style(fonts.textFontFamily, dimens.textSizeRegular),
        bodySmall = style(fonts.textFontFamily, dimens.textSizeMedium),
        caption = style(fonts.textFontFamily, dimens.textSizeSmall, color = colors.textSecondary),
        button = style(fonts.textFontFamily, dimens.textSizeMedium, FontWeight.Medium),
        label = style(fonts.textFontFamily, dimens.textSizeSmall),
        labelMonospace = style(fonts.monoFontFamily, dimens.textSizeSmall),
        input = style(fonts.textFontFamily, dimens.textSizeRegular),
        inputMonospace = style(fonts.monoFontFamily, dimens.textSizeMedium),
    )
}

/**
 * Uses the generic SansSerif and Monospace families instead of app fonts, and the DARK_BLUE
 * palette's colors through defaultAppColors.
 */
internal fun defaultAppTypography(): AppTypography =
    createAppTypography(
        AppFontFamilies(FontFamily.SansSerif, FontFamily.Monospace, FontFamily.SansSerif),
        defaultAppColors(),
        defaultDimens(),
    )
