/*
 * Shows the same InputTextField as BoxLambda1, with the same label, starting text and modifier.
 * Text changes go to BoxLambda3Accept.acceptSampleText instead. When the masked changed bits equal
 * 0b10000 and composer.n() returns true, the field is not emitted and composer.Q() is called.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.k_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier

internal object BoxLambda3 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun HeaderBoxSampleField(scope: k_2, composer: Composer, changed: Int) {
        // Example: changed = 0b1010001 masks to 0b1010001, which differs from 0b10000, so the
        // field is always emitted for that value.
        if (
            ((changed and 0b1010001) != 0b10000 || !composer.n())
        ) {
            // traceEventStart receives this lambda's own key and description string, and the same
            // g0() check guards v0() afterward.
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(1763193086, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$BoxKt.lambda-3.<anonymous> (Box.kt:246)")
            }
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
                { BoxLambda3Accept.acceptSampleText(it) },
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
