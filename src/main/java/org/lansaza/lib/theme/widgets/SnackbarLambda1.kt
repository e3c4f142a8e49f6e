/*
 * Shows the SnackbarData it receives through AppSnackbar, with every other argument null, false or
 * zero. Unlike the other entries in this package, it has no skip test. The body always runs, and
 * only the tracing depends on g0().
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

internal object SnackbarLambda1 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun SnackbarHostContent(it: SnackbarData, composer: Composer, changed: Int) {
        if (ComposerKt.g0()) {
            ComposerKt.traceEventStart(-430455179, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$SnackbarKt.lambda-1.<anonymous> (Snackbar.kt:19)")
        }
        // The received SnackbarData goes through as the first argument. The integers 8 and 254 are
        // passed through unchanged.
        AppSnackbar(
            it,
            null,
            false,
            null,
            0L,
            0L,
            0L,
            0.0f,
            composer,
            8,
            254,
        )
        // v0() is guarded by the same g0() check as traceEventStart, so the two calls always
        // happen together or not at all.
        if (ComposerKt.g0()) {
            ComposerKt.v0()
        }
    }
}
