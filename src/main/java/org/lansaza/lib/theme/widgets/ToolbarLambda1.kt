/*
 * Shows an AppToolbar with every argument null or zero, so AppToolbar receives no values from
 * here. When the masked changed bits equal 0b10 and composer.n() is true, only composer.Q() runs.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

internal object ToolbarLambda1 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun ToolbarSampleContent(composer: Composer, changed: Int) {
        // Example: changed = 0b1000 masks to 0b1000, not 0b10, so the toolbar is always built for
        // that value.
        if (
            ((changed and 0b1011) != 0b10 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(-790610959, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ToolbarKt.lambda-1.<anonymous> (Toolbar.kt:72)")
            }
            // The final 15 and the 0 before it are passed through unchanged, the same as in the
            // other AppToolbar-style calls.
            AppToolbar(
                null,
                null,
                null,
                0,
                composer,
                0,
                15,
            )
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
