/*
 * Shows one clickable BoxText, labelled "Boxed Text Button", inside the list item scope. Its click
 * goes to ListItemLambda1OnBoxedButtonClick. When the masked changed bits equal 0b10000 and
 * composer.n() is true, only composer.Q() runs.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.k_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

internal object ListItemLambda1 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun IconListItemContent(scope: k_2, composer: Composer, changed: Int) {
        // Example: changed = 0b10001 masks to 0b10001, not 0b10000, so the text is always emitted.
        if (
            ((changed and 0b1010001) != 0b10000 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(152919051, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ListItemKt.lambda-1.<anonymous> (ListItem.kt:133)")
            }
            // The click lambda is the sixth argument, and the arguments between the text and the
            // lambda are null or zero. This is the only call in this package that gives BoxText a
            // click lambda.
            BoxText(
                "Boxed Text Button",
                null,
                null,
                0L,
                null,
                { ListItemLambda1OnBoxedButtonClick.onBoxedButtonClick() },
                composer,
                196614,
                30,
            )
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
