/*
 * Builds a PenrosePainter from a base color, a product count, a stroke width and two functions
 * that map a pair of ints to a dark color and a light color. Arguments flagged as left out in the
 * defaults mask fall back to 5 products, a 1.0f stroke and color functions that call
 * UnitHelper.defaultColor(). The default functions are kept through ui so that later calls reuse
 * the same instances.
 */
package org.lansaza.lib.theme.painter;

import androidx.compose.runtime.i0_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.u0_2;
import androidx.compose.ui.graphics.painter.e_2;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.utils.UnitHelper;

public final class PenroseTilingKt {

    @r_2
    @NotNull
    public static final e_2 penroseTiling(long color, int products, float strokeWidth, @Nullable Function2<? super Integer, ? super Integer, Integer> darkColorFun, @Nullable Function2<? super Integer, ? super Integer, Integer> lightColorFun, @Nullable i0_2 ui, int changed, int defaults) {
        // Bits 2, 4, 8 and 16 of defaults stand for products, strokeWidth, darkColorFun and
        // lightColorFun. For example, defaults = 24 replaces only the two color functions.
        if ((defaults & 2) != 0) {
            products = 5;
        }
        if ((defaults & 4) != 0) {
            strokeWidth = 1.0f;
        }
        if ((defaults & 8) != 0) {
            // A new lambda is made only when ui.j0() yields i0_2.a.a(), and it is then handed to
            // ui.Z. Otherwise the value read back is reused as the dark-color function.
            Object remembered = ui.j0();
            if (remembered == i0_2.a.a()) {
                remembered = new Function2() {
                    @Override
                    public final Object invoke(Object grade, Object index) {
                        int darkColor;
                        darkColor = PenroseTilingKt.defaultDarkColor(((Integer) grade).intValue(), ((Integer) index).intValue());
                        return Integer.valueOf(darkColor);
                    }
                };
                ui.Z(remembered);
            }
            darkColorFun = (Function2) remembered;
        }
        if ((defaults & 16) != 0) {
            // This is the same create-or-reuse step, run after the dark-color one, and its result
            // becomes the light-color function.
            Object rememberedLight = ui.j0();
            if (rememberedLight == i0_2.a.a()) {
                rememberedLight = new Function2() {
                    @Override
                    public final Object invoke(Object grade, Object index) {
                        int lightColor;
                        lightColor = PenroseTilingKt.defaultLightColor(((Integer) grade).intValue(), ((Integer) index).intValue());
                        return Integer.valueOf(lightColor);
                    }
                };
                ui.Z(rememberedLight);
            }
            lightColorFun = (Function2) rememberedLight;
        }
        if (u0_2.H()) {
            u0_2.R(-1567181181, changed, -1, "org.lansaza.lib.theme.painter.penroseTiling (PenroseTiling.kt:53)");
        }
        // The two color functions are passed as they are, whether the caller supplied them or they
        // were filled in above.
        e_2 penrosePainter = new PenrosePainter(color, products, strokeWidth, darkColorFun, lightColorFun, null);
        if (u0_2.H()) {
            u0_2.Q();
        }
        return penrosePainter;
    }

    /**
     * Both default color functions ignore grade and index and return UnitHelper.defaultColor().
     * Dark and light tiles therefore share one color source unless the caller passes its own
     * functions.
     */
    private static final int defaultDarkColor(int grade, int index) {
        return UnitHelper.defaultColor();
    }

    private static final int defaultLightColor(int grade, int index) {
        return UnitHelper.defaultColor();
    }
}
