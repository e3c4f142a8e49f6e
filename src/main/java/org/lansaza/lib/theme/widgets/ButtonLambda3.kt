/*
 * Supplies the "Tinted Enabled" button label. It passes the string to TextKt.c with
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

internal object ButtonLambda3 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun AppButtonTintedEnabledLabel(scope: RowScope, composer: Composer, changed: Int) {
        // Example: changed = 0b1000000 masks to 0b1000000, which is not 0b10000, so the label is
        // produced.
        if (
            ((changed and 0b1010001) != 0b10000 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(1954052341, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda-3.<anonymous> (Button.kt:211)")
            }
            // Apart from the text and the style, the arguments match the other four labels
            // exactly. A change to one label's styling has to be repeated in the others to keep
            // them alike.
            TextKt.c(
                "Tinted Enabled",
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
