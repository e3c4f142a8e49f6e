/*
 * Supplies screen-size-dependent dimension sets and dp/px conversions for Compose code. A regular
 * set and a compact set are built once, and appDims picks between them by the current screen width
 * in dp. The two conversion helpers read the composition's current density. Each composable wraps
 * its work in a start/end trace pair that runs only while tracing is active.
 */
package org.lansaza.lib.theme;

import androidx.annotation.Dimension;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.CompositionLocalsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DimensDefaults {

    /**
     * Width threshold in dp: screens narrower than this get the compact set.
     */
    @Dimension(unit = Dimension.DP)
    private static final int COMPACT_WIDTH_DP = 300;

    @NotNull
    private static final Dimens REGULAR_DIMENS = new Dimens();

    // The all-bits mask takes every value from REGULAR_DIMENS
    @NotNull
    private static final Dimens COMPACT_DIMENS = Dimens.copy(REGULAR_DIMENS,
            0L,
            0L,
            0L,
            0L,
            0L,
            0L,
            0L,
            0L,
            0L,
            0L,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            536870911,
            null);

    /**
     * Returns the regular set directly, with no composition needed, unlike appDims.
     */
    @NotNull
    public static Dimens getRegularDimens() {
        return REGULAR_DIMENS;
    }

    @NotNull
    @Composable
    @FunctionKeyMeta(endOffset = 2319, key = 74511861, startOffset = 2172)
    public static Dimens appDims(@Nullable Composer $composer, int $changed) {
        // The trace start and end are both guarded by the same check, so each started event gets
        // exactly one end.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(74511861,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.appDims (AppDims.kt:63)");
        }

        // Reading the local configuration makes this call recompose when the configuration
        // changes; for example, a width of 280 dp is below 300 and gives COMPACT_DIMENS, while 300
        // dp or more gives REGULAR_DIMENS.
        Dimens dimens = $composer.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration()).screenWidthDp < COMPACT_WIDTH_DP ? COMPACT_DIMENS : REGULAR_DIMENS;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return dimens;
    }

    @Composable
    @FunctionKeyMeta(endOffset = 2400, key = -1403859222, startOffset = 2333)
    public static float dpToPx(float value, @Nullable Composer $composer, int $changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1403859222,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.dpToPx (AppDims.kt:70)");
        }

        // Reads the current density from the composition and passes the dp value to its va method.
        float px = $composer.consume(CompositionLocalsKt.getLocalDensity()).va(value);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return px;
    }

    @Composable
    @FunctionKeyMeta(endOffset = 2482, key = -644525255, startOffset = 2414)
    public static float pxToDp(int px, @Nullable Composer $composer, int $changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-644525255,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.pxToDp (AppDims.kt:73)");
        }

        // Reads the current density and passes the integer pixel count to its K4 method.
        float dp = $composer.consume(CompositionLocalsKt.getLocalDensity()).K4(px);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return dp;
    }

}
