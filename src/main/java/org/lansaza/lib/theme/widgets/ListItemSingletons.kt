/*
 * Supplies one composable lambda, boxedTextButtonContent, built by a0_2.c under key 152919051,
 * which is also the key on the k0_2 annotation and in the j0_2.Q trace call of ListItemContent.
 * Its body, ListItemContent, draws a BoxWidgets.BoxedTextButton labelled "Boxed Text Button" whose
 * click handler does nothing.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.h0_2
import androidx.compose.runtime.internal.a0_2
import androidx.compose.runtime.internal.k0_2
import androidx.compose.runtime.j0_2
import androidx.compose.runtime.q_2
import androidx.compose.runtime.y_2

internal object ListItemSingletons {
    // Trailing content for an IconListItem: a boxed text button with a no-op click
    val boxedTextButtonContent: (h0_2, androidx.compose.runtime.h0_2, Int) -> Unit =
        a0_2.c(152919051, false) { scope: h0_2, composer: androidx.compose.runtime.h0_2, changed: Int ->
            ListItemContent(scope, composer, changed)
        } as (h0_2, androidx.compose.runtime.h0_2, Int) -> Unit

    @q_2
    @y_2(applier = "androidx.compose.ui.UiComposable")
    @k0_2(key = 152919051, startOffset = 4361, endOffset = 4417)
    private fun ListItemContent(IconListItem: h0_2, composer: androidx.compose.runtime.h0_2, changed: Int) {
        // The first argument is false only when the 0x11 bits of changed are exactly 16; for
        // example, changed 0x30 gives 0x10. When the check fails, composer.v() runs in place of
        // drawing the button.
        if (composer.i((changed and 0x11) != 16, changed and 1)) {
            if (j0_2.G()) j0_2.Q(152919051, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$ListItemKt.lambda\$152919051.<anonymous> (ListItem.kt:141)")
            var onClick = composer.j0()
            if (onClick == androidx.compose.runtime.h0_2.a.a()) {
                onClick = { onBoxedTextButtonClick() }
                composer.Z(onClick)
            }
            BoxWidgets.BoxedTextButton("Boxed Text Button", null, null, 0L, null, onClick as () -> Unit, composer, 196614, 30)
            if (j0_2.G()) j0_2.P()
        } else {
            composer.v()
        }
    }

    private fun onBoxedTextButtonClick() {}
}
