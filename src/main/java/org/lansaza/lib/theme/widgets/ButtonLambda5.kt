/*
 * Supplies the single-letter label "A" for a button. It uses the same TextKt.c call and
 * ThemeColors typography style as the other button labels. When the masked changed bits equal
 * 0b10000 and composer.n() is true, only composer.Q() runs.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import org.lansaza.lib.theme.ThemeColors

internal object ButtonLambda5 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun AppButtonALabel(scope: RowScope, composer: Composer, changed: Int) {
        // Example: changed = 0b10001 masks to 0b10001, not 0b10000, so the label is always
        // produced.
        if (
            ((changed and 0b1010001) != 0b10000 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(450954035, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ButtonKt.lambda-5.<anonymous> (Button.kt:231)")
            }
            // The one-letter text is the only argument that differs from the other four labels.
            TextKt.c(
                "A",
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
