/*
 * Builds a Penrose-tiling painter for Compose, filling in default arguments first. Each bit of
 * $change marks a parameter the caller left out, and that bit swaps in its default before the
 * painter is constructed. The two default color functions are stored in the composer's remembered
 * slots, so recompositions reuse the same function objects.
 */
package org.lansaza.lib.theme.painter;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.graphics.painter.Painter;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.utils.UnitHelper;

public final class PenroseTiling {

    @NotNull
    @Composable
    @FunctionKeyMeta(endOffset = 2077, key = -1567181181, startOffset = 1548)
    public static Painter penroseTiling(long shapeColorArgb,
            int windowDepth,
            float gridSize,
            @Nullable Function2<? super Integer, ? super Integer, Integer> getFirstHalfArgbColor,
            @Nullable Function2<? super Integer, ? super Integer, Integer> getSecondHalfArgbColor,
            @Nullable Composer $composer,
            int $changed,
            int $change) {
        // Bit 0 (shapeColorArgb) has no default and is always used as passed. For example, $change
        // = 0b0110 gives windowDepth 5 and gridSize 1.0 but keeps both color functions as passed.
        if ((2 & $change) != 0) {
            windowDepth = 5;
        }
        if ((4 & $change) != 0) {
            gridSize = 1.0f;
        }
        if ((8 & $change) != 0) {
            // The first remembered slot holds the first default function. The lambda is created
            // only when the slot is empty, so later recompositions read back the same instance.
            Object remembered = $composer.rememberedValue();
            if (remembered == Composer.Companion.getEmpty()) {
                remembered = (Function2<Integer, Integer, Integer>) (x, y) -> randomColorFirst(
                        (int) x,
                        (int) y);

                $composer.updateRememberedValue(remembered);
            }
            getFirstHalfArgbColor = (Function2) remembered;
        }
        if ((0x10 & $change) != 0) {
            // This read takes the next remembered slot, so the order of these two blocks decides
            // which slot each function occupies.
            Object remembered = $composer.rememberedValue();
            if (remembered == Composer.Companion.getEmpty()) {
                remembered = (Function2<Integer, Integer, Integer>) (x, y) -> randomColorSecond(
                        (int) x,
                        (int) y);

                $composer.updateRememberedValue(remembered);
            }
            getSecondHalfArgbColor = (Function2) remembered;
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1567181181,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.painter.penroseTiling (PenroseTiling.kt:53)");
        }

        // The painter receives whichever functions survived the default step, and null as its last
        // argument.
        PenrosePainter object = new PenrosePainter(shapeColorArgb,
                windowDepth,
                gridSize,
                getFirstHalfArgbColor,
                getSecondHalfArgbColor,
                null);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return (Painter) object;
    }

    /**
     * The tile coordinates are ignored, so each call returns a fresh random color.
     */
    private static final int randomColorFirst(
            int x,
            int y) {
        return UnitHelper.randomColor();
    }

    /**
     * This returns a random color on each call and likewise ignores x and y.
     */
    private static final int randomColorSecond(
            int x,
            int y) {
        return UnitHelper.randomColor();
    }

}
