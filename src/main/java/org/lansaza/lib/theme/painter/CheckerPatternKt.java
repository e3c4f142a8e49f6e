/*
 * Builds a CheckerboardPainter from a base color, a cell size in pixels and two checker colors.
 * When the defaults mask marks any of the last three as left out, that value is filled from
 * AppDims or from AppTheme's colors.
 */
package org.lansaza.lib.theme.painter;

import androidx.compose.runtime.i0_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.u0_2;
import androidx.compose.ui.graphics.painter.e_2;
import androidx.compose.ui.unit.i_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.theme.AppDims;
import org.lansaza.lib.theme.AppTheme;

public final class CheckerPatternKt {

    @r_2
    @NotNull
    public static final e_2 checkerPattern(long color, int cellSizePx, long colorA, long colorB, @Nullable i0_2 ui, int changed, int defaults) {
        // Each bit of defaults stands for one left-out argument: 2 for cellSizePx, 4 for colorA
        // and 8 for colorB, while color has no default. With defaults = 6, the cell size and
        // colorA are replaced and colorB is kept.
        if ((defaults & 2) != 0) {
            // The int cast drops any fraction of the pixel value computed for 5, so a result of
            // 13.7 would give a 13-pixel cell.
            cellSizePx = (int) AppDims.dpToPx(i_2.i(5), ui, 6);
        }
        if ((defaults & 4) != 0) {
            colorA = AppTheme.INSTANCE.getColors(ui, 6).getCheckerColorA();
        }
        if ((defaults & 8) != 0) {
            colorB = AppTheme.INSTANCE.getColors(ui, 6).getCheckerColorB();
        }
        // The u0_2.R start and the u0_2.Q end each run only when u0_2.H() is true, and they wrap
        // the painter construction as a pair.
        if (u0_2.H()) {
            u0_2.R(1461415483, changed, -1, "org.lansaza.lib.theme.painter.checkerPattern (CheckerPattern.kt:61)");
        }
        e_2 checkerboardPainter = new CheckerboardPainter(color, cellSizePx, colorA, colorB, null);
        if (u0_2.H()) {
            u0_2.Q();
        }
        return checkerboardPainter;
    }
}
