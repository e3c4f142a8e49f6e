package org.lansaza.lib.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every dimension has a default, so Dimens() yields the full set and copy() overrides single
 * values. Heading sizes fall from H1 at 96.sp, six times textSizeRegular, down to H6 at 18.sp.
 */
@Immutable
data class Dimens(
    val textSizeExtraSmall: TextUnit = 10.sp,
    val textSizeSmall: TextUnit = 12.sp,
    val textSizeMedium: TextUnit = 14.sp,
    val textSizeRegular: TextUnit = 16.sp,
    val textSizeH1: TextUnit = 96.sp,
    val textSizeH2: TextUnit = 60.sp,
    val textSizeH3: TextUnit = 46.sp,
    val textSizeH4: TextUnit = 30.sp,
    val textSizeH5: TextUnit = 20.sp,
    val textSizeH6: TextUnit = 18.sp,

    val activityHorizontalPadding: Dp = 20.dp,
    val contentPadding: Dp = 16.dp,
    val listItemMinHeight: Dp = 52.dp,
    val listItemIconSize: Dp = 24.dp,
    val itemPadding: Dp = 8.dp,
    val boxContentPadding: Dp = 8.dp,

    val buttonRadiusRegular: Dp = 8.dp,
    val buttonRadiusBig: Dp = 16.dp,
    val buttonLargeWidth: Dp = 240.dp,

    val smallShapeRadius: Dp = 8.dp,
    val mediumShapeRadius: Dp = 8.dp,
    val largeShapeRadius: Dp = 16.dp,

    val appToolbarButtonHorizontalPadding: Dp = 12.dp,
    val appButtonVerticalPadding: Dp = 4.dp,
    val appButtonHorizontalPadding: Dp = 4.dp,

    val textOptionMinWidth: Dp = 96.dp,

    val iconPickerPreviewIconSizePreview: Dp = 24.dp,
    val iconPickerPreviewIconSizeLarge: Dp = 64.dp,
    val iconPickerPreviewIconSizeSmall: Dp = 48.dp,


    )

// Screens narrower than this use the compact dimensions
private const val COMPACT_WIDTH_DP = 300

private val defaultDims = Dimens()

private val compactDims = defaultDims.copy()

internal fun defaultDimens(): Dimens = defaultDims

/**
 * The dimension set for the current screen width; reading the configuration recomposes the caller
 * when it changes.
 */
@Composable
fun appDims(): Dimens =
    if (LocalConfiguration.current.screenWidthDp < COMPACT_WIDTH_DP) compactDims else defaultDims

@Composable
fun dpToPx(dp: Dp): Float = with(LocalDensity.current) { dp.toPx() }

@Composable
fun pxToDp(px: Int): Float = with(LocalDensity.current) { px.toDp().value }
