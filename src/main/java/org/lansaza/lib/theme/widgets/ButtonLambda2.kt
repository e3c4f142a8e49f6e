/*
 * Supplies the "Active Disabled" button label. It passes the string to TextKt.c with
 * ThemeColors.typography's button style. The code is the same as ButtonLambda1 apart from the text
 * and the trace key. When the masked changed bits equal 0b10000 and composer.n() is true, only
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

internal object ButtonLambda2 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun AppButtonActiveDisabledLabel(scope: RowScope, composer: Composer, changed: Int) {
        // Any changed value whose bits under 0b1010001 are not exactly 0b10000 always produces the
        // label, whatever composer.n() returns.
        if (
            ((changed and 0b1010001) != 0b10000 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(-1589365802, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda-2.<anonymous> (Button.kt:202)")
            }
            // The style is read from the typography on every run of this branch, so a theme change
            // is picked up the next time the label is produced.
            TextKt.c(
                "Active Disabled",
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
