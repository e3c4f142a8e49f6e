/*
 * Supplies the "Tinted Disabled" button label. It passes the string to TextKt.c with
 * ThemeColors.typography's button style. In ButtonShowcase this label is paired with
 * TintedButtonColors. When the masked changed bits equal 0b10000 and composer.n() is true, only
 * composer.Q() runs.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import org.lansaza.lib.theme.ThemeColors

internal object ButtonLambda4 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun AppButtonTintedDisabledLabel(scope: RowScope, composer: Composer, changed: Int) {
        // Only the bits 0b1000000, 0b10000 and 0b1 of changed take part in this test. All other
        // bits are ignored.
        if (
            ((changed and 0b1010001) != 0b10000 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(1202503188, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda-4.<anonymous> (Button.kt:221)")
            }
            // The fixed string is the only difference from ButtonLambda3's label.
            TextKt.c(
                "Tinted Disabled",
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                null,
                ThemeColors.typography(composer, 6).button,
                composer,
                6,
                0,
                32766,
            )
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
