/*
 * Supplies one composable lambda, built once in a static field and returned by getCloseIcon, that
 * draws the ic_close icon from AppResources with the theme's icon tint. Its body runs the
 * composer.i skip test and then passes the painter, a modifier chain and the tint to xb_2.d. That
 * call sits between trace calls guarded by u0_2.H().
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.foundation.layout.p6_2;
import androidx.compose.foundation.layout.y7_2;
import androidx.compose.material.xb_2;
import androidx.compose.runtime.i0_2;
import androidx.compose.runtime.internal.a0_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.u0_2;
import androidx.compose.runtime.z_2;
import androidx.compose.ui.d0_2;
import androidx.compose.ui.graphics.painter.e_2;
import androidx.compose.ui.unit.i_2;

import kb.AppResources;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.lansaza.lib.theme.AppTheme;

public final class SearchBoxComposables {

    @NotNull
    public static final SearchBoxComposables instance = new SearchBoxComposables();

    /**
     * Key 841867397 matches the trace id used in SearchBoxCloseIcon.
     */
    @NotNull
    private static Function2<i0_2, Integer, Unit> closeIconLambda = (Function2<i0_2, Integer, Unit>) (Function2) a0_2.c(841867397, false, new Function2() {
        @Override
        public final Object invoke(Object composer, Object changed) {
            Unit result;
            result = SearchBoxComposables.SearchBoxCloseIcon((i0_2) composer, ((Integer) changed).intValue());
            return result;
        }
    });

    @r_2
    @z_2(applier = "androidx.compose.ui.UiComposable")
    private static final Unit SearchBoxCloseIcon(i0_2 composer, int changed) {
        // For changed = 2, composer.i gets false and 0. When it returns false, only composer.v()
        // runs and nothing is drawn.
        if (!composer.i((changed & 3) != 2, changed & 1)) {
            composer.v();
        } else {
            if (u0_2.H()) {
                u0_2.R(841867397, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$SearchBoxKt.lambda$841867397.<anonymous> (SearchBox.kt:94)");
            }
            // The painter and the tint are both read through the composer on each pass that is not
            // skipped.
            e_2 closePainter = a1.e_2.c(AppResources.AppIcons.ic_close, composer, 0);
            long tint = AppTheme.INSTANCE.getColors(composer, 6).getIconTint();
            d0_2.a_2 modifier = d0_2.k;
            // 12 goes to both the start and end arguments of p6_2.u and 8 to both of its other
            // positions. The result is then passed to y7_2.w together with 24.
            float horizontal = 12;
            float start = i_2.i(horizontal);
            float end = i_2.i(horizontal);
            float vertical = 8;
            xb_2.d(closePainter, "", y7_2.w(p6_2.u(modifier, start, i_2.i(vertical), end, i_2.i(vertical)), i_2.i(24)), tint, composer, e_2.g | 48, 0);
            if (u0_2.H()) {
                u0_2.Q();
            }
        }
        return Unit.a;
    }

    /**
     * Returns the single static lambda.
     */
    @NotNull
    public final Function2<i0_2, Integer, Unit> getCloseIcon() {
        return closeIconLambda;
    }
}
