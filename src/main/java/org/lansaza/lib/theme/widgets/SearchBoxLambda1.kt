/*
 * Draws a close icon for the search box. It passes the ic_close painter, an empty description, a
 * padded and sized modifier, and the theme's text color to IconKt.b. Unlike the Box and Button
 * lambdas, the skip test uses the mask 0b1011 and the value 0b10. When both match and composer.n()
 * is true, only composer.Q() runs.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.IconKt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.unit.Dp
import org.lansaza.lib.theme.ThemeColors
import v8.R

internal object SearchBoxLambda1 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun SearchBoxIconContent(composer: Composer, changed: Int) {
        // Example: changed = 0b10 masks to 0b10, so the icon is skipped when composer.n() is true.
        // With changed = 0b110, it masks to 0b10 as well, because the 0b100 bit is outside the
        // mask.
        if (
            ((changed and 0b1011) != 0b10 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(-1929521671, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$SearchBoxKt.lambda-1.<anonymous> (SearchBox.kt:91)")
            }
            // The painter is loaded from the resource on every run of this branch, using the
            // composer it is given.
            IconKt.b(
                PainterResources_androidKt.painterResource(R.drawable.ic_close, composer, 0),
                "",
                SizeKt.C(
                    PaddingKt.n(
                        Modifier.l,
                        Dp.g(12f),
                        Dp.g(8f),
                        Dp.g(12f),
                        Dp.g(8f)
                    ),
                    Dp.g(24f)
                ),
                ThemeColors.colors(composer, 6).text,
                composer,
                56,
                0,
            )
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
