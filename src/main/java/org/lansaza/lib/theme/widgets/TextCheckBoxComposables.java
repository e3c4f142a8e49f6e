/*
 * Provides one composable lambda, returned by getTextCheckBox, that shows a TextCheckBox with a
 * sample label and true as its second argument. The body skips when composer.i says so. Otherwise
 * it makes the change callback once, keeps it through the composer and passes it to
 * TextCheckBoxKt.TextCheckBox between trace calls.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.runtime.i0_2;
import androidx.compose.runtime.internal.a0_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.u0_2;
import androidx.compose.runtime.z_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class TextCheckBoxComposables {

    @NotNull
    public static final TextCheckBoxComposables instance = new TextCheckBoxComposables();

    /**
     * Key 262598105 equals the trace id used in TextCheckBoxContent.
     */
    @NotNull
    private static Function2<i0_2, Integer, Unit> checkBoxLambda = (Function2<i0_2, Integer, Unit>) (Function2) a0_2.c(262598105, false, new Function2() {
        @Override
        public final Object invoke(Object composer, Object changed) {
            Unit result;
            result = TextCheckBoxComposables.TextCheckBoxContent((i0_2) composer, ((Integer) changed).intValue());
            return result;
        }
    });

    @r_2
    @z_2(applier = "androidx.compose.ui.UiComposable")
    private static final Unit TextCheckBoxContent(i0_2 composer, int changed) {
        // For changed = 2, composer.i gets false and 0. When it returns false, only composer.v()
        // runs.
        if (!composer.i((changed & 3) != 2, changed & 1)) {
            composer.v();
        } else {
            if (u0_2.H()) {
                u0_2.R(262598105, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$TextCheckBoxKt.lambda$262598105.<anonymous> (TextCheckBox.kt:52)");
            }
            // The callback is built only when composer.j0() yields i0_2.a.a() and is then stored
            // with composer.Z; later passes reuse the value read back.
            Object remembered = composer.j0();
            if (remembered == i0_2.a.a()) {
                remembered = new Function1() {
                    @Override
                    public final Object invoke(Object checked) {
                        Unit result;
                        result = TextCheckBoxComposables.onCheckedChange(((Boolean) checked).booleanValue());
                        return result;
                    }
                };
                composer.Z(remembered);
            }
            TextCheckBoxKt.TextCheckBox("A sample checkbox, checked", true, null, null, 0L, (Function1) remembered, composer, 196662, 28);
            if (u0_2.H()) {
                u0_2.Q();
            }
        }
        return Unit.a;
    }

    /**
     * Ignores the new checked value and returns Unit.a.
     */
    private static final Unit onCheckedChange(boolean checked) {
        return Unit.a;
    }

    /**
     * Returns the same static lambda on each call.
     */
    @NotNull
    public final Function2<i0_2, Integer, Unit> getTextCheckBox() {
        return checkBoxLambda;
    }
}
