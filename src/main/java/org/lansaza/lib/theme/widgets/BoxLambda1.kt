/*
 * Shows one InputTextField with a fixed label and the starting text "Some text", and sends each
 * text change to BoxLambda1Accept.acceptText. The body runs only when the masked changed bits
 * differ from 0b10000 or composer.n() returns false. Otherwise the only call is composer.Q().
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.k_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier

internal object BoxLambda1 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun HeaderBoxTextField(scope: k_2, composer: Composer, changed: Int) {
        // Example: changed = 0b10001 masks to 0b10001, which is not 0b10000, so the body always
        // runs. With changed = 0b10000, the body runs only if composer.n() is false.
        if (
            ((changed and 0b1010001) != 0b10000 || !composer.n())
        ) {
            // The trace start and the v0() call below are both guarded by g0(), so either both are
            // made or neither is.
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(-1503518875, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$BoxKt.lambda-1.<anonymous> (Box.kt:219)")
            }
            // The field has a full-width modifier from SizeKt.n on the empty Modifier.l. The
            // trailing integers are passed through unchanged.
            InputTextField(
                "A test that you see once expanded",
                SizeKt.n(Modifier.l, 0.0f, 1, null),
                false,
                null,
                null,
                null,
                "Some text",
                0,
                0,
                null,
                { BoxLambda1Accept.acceptText(it) },
                composer,
                1572918,
                6,
                956,
            )
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
