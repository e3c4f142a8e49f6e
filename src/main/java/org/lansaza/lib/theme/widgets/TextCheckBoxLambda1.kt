/*
 * Shows one TextCheckBox labelled "A sample checkbox, checked" and passes true as its second
 * argument. Checked-state changes go to TextCheckBoxLambda1OnCheckedChange. When the masked
 * changed bits equal 0b10 and composer.n() is true, only composer.Q() runs.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

internal object TextCheckBoxLambda1 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun TextCheckBoxSampleContent(composer: Composer, changed: Int) {
        if (
            ((changed and 0b1011) != 0b10 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(262598105, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$TextCheckBoxKt.lambda-1.<anonymous> (TextCheckBox.kt:47)")
            }
            // The checked value is a constant, and the callback stores nothing, so a click does
            // not alter the value passed in the next time this branch runs.
            TextCheckBox(
                "A sample checkbox, checked",
                true,
                null,
                { TextCheckBoxLambda1OnCheckedChange.onCheckedChange(it) },
                composer,
                3126,
                4,
            )
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
