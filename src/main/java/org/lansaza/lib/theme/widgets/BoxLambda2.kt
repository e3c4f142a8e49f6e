/*
 * Shows one fixed BoxText line inside the header box, with every other BoxText argument left null
 * or zero.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.k_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

internal object BoxLambda2 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun HeaderBoxVisibleText(scope: k_2, composer: Composer, changed: Int) {
        // The body runs unless the masked changed bits equal 0b10000 and composer.n() returns
        // true. In that case only composer.Q() is called.
        if (
            ((changed and 0b1010001) != 0b10000 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(1240146828, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$BoxKt.lambda-2.<anonymous> (Box.kt:233)")
            }
            // No click lambda is passed here, unlike the BoxText in ListItemLambda1.
            BoxText("This is always visible as we are expanded always", null, null, 0L, null, null, composer, 6, 62)
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
