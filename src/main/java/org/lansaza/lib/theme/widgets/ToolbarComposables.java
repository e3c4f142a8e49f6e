/*
 * Offers one composable lambda, built once and returned by getToolbar, that renders
 * ToolbarKt.MicroToolbar with null for its first three arguments and 0 for the fourth. The body
 * checks changed through composer.i and takes the composer.v() path when told to skip. Otherwise
 * it makes the call between a trace start and end guarded by u0_2.H().
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.runtime.i0_2;
import androidx.compose.runtime.internal.a0_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.u0_2;
import androidx.compose.runtime.z_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ToolbarComposables {

    @NotNull
    public static final ToolbarComposables instance = new ToolbarComposables();

    /**
     * Key -790610959 is the same number that ToolbarContent passes to u0_2.R.
     */
    @NotNull
    private static Function2<i0_2, Integer, Unit> toolbarLambda = (Function2<i0_2, Integer, Unit>) (Function2) a0_2.c(-790610959, false, new Function2() {
        @Override
        public final Object invoke(Object composer, Object changed) {
            Unit result;
            result = ToolbarComposables.ToolbarContent((i0_2) composer, ((Integer) changed).intValue());
            return result;
        }
    });

    @r_2
    @z_2(applier = "androidx.compose.ui.UiComposable")
    private static final Unit ToolbarContent(i0_2 composer, int changed) {
        // For changed = 2, composer.i gets false and 0, and a false result leaves only
        // composer.v() to run.
        if (!composer.i((changed & 3) != 2, changed & 1)) {
            composer.v();
        } else {
            if (u0_2.H()) {
                u0_2.R(-790610959, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$ToolbarKt.lambda$-790610959.<anonymous> (Toolbar.kt:77)");
            }
            ToolbarKt.MicroToolbar(null, null, null, 0, composer, 0, 15);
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
    public final Function2<i0_2, Integer, Unit> getToolbar() {
        return toolbarLambda;
    }
}
