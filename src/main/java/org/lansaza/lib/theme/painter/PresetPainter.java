/*
 * Creates a checkerboard painter for Compose, taking any omitted argument from the current theme.
 * Each bit of $change marks an omitted parameter: bit 1 sets a cell size of 5 dp converted to
 * pixels, and bits 2 and 3 read the two checker colors from the theme.
 */
package org.lansaza.lib.theme.painter;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.unit.Dp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.theme.DimensDefaults;
import org.lansaza.lib.theme.KustomTheme;

public final class PresetPainter {

    @NotNull
    @Composable
    @FunctionKeyMeta(endOffset = 2368, key = 1461415483, startOffset = 1923)
    public static Painter checkerPattern(long shapeColorArgb,
            int gridSize,
            long colorA,
            long colorB,
            @Nullable Composer $composer,
            int $changed,
            int $change) {
        if ((2 & $change) != 0) {
            // The (int) cast drops any fractional pixel from the converted size. The nested call
            // receives 0b0110 as its $changed flags.
            gridSize = (int) DimensDefaults.dpToPx(Dp.g(5), $composer, 0 | 0b0110);
        }
        if ((4 & $change) != 0) {
            // Each color default consumes the theme colors local, so the painter follows the
            // providers above the call site.
            colorA = KustomTheme.INSTANCE.getColors($composer, 0 | 0b0110).getCheckerColorA();
        }
        if ((8 & $change) != 0) {
            colorB = KustomTheme.INSTANCE.getColors($composer, 0 | 0b0110).getCheckerColorB();
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1461415483,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.painter.checkerPattern (CheckerPattern.kt:61)");
        }

        // The last constructor argument is null.
        CheckerPainter object = new CheckerPainter(shapeColorArgb,
                gridSize,
                colorA,
                colorB,
                null);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return object;
    }

}
