/*
 * Holds four composable lambdas built once and shared: an empty row slot, a loader action label,
 * an import button label, and a snackbar host padded by window insets. Each follows the same
 * pattern. It reads its changed flags to decide whether to run, or else skips to the group end.
 * While tracing is active, it brackets its body with trace start and end events.
 */
package org.lansaza.lib.loader.presetimport.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wb_2
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppSnackbarHost

import resources.R

/**
 * The suppression covers the cast at the end of each initializer, which turns the
 * composableLambdaInstance result into a typed Function2 or Function3 value.
 */
@Suppress("UNCHECKED_CAST")
object PresetImportUiComposables {
    // Actions slot of the top app bar, intentionally left empty
    val topAppBarLambda: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-423031246, false) { _: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                // Reached only when changed masked with 0x11 differs from 16, so changed = 16
                // skips to the else branch while 17 runs; nothing is emitted between the trace
                // markers.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -423031246,
                        changed,
                        -1,
                        "org.lansaza.lib.loader.presetimport.ui.ComposableSingletons\$PresetImportUIKt.lambda\$-423031246.<anonymous> (PresetImportUI.kt:358)",
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Label drawn from the loader_action_import string with the theme's title typography.
     */
    val loaderActionLambda: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-713939843, false) { composer: Composer,
            changed: Int,
            ->
            if (composer.shouldExecute((changed and 0x3) != 0x2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -713939843,
                        changed,
                        -1,
                        "org.lansaza.lib.loader.presetimport.ui.ComposableSingletons\$PresetImportUIKt.lambda\$-713939843.<anonymous> (PresetImportUI.kt:346)",
                    )
                }
                // Only the text and the typography style carry values; the other positional
                // arguments are nulls, zeros and false.
                Text(
                    stringResource(R.string.loader_action_import, composer, 0),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    AppTheme.typography(composer, 6).title,
                    composer,
                    0,
                    0,
                    65534,
                )
                // The end event is emitted only if tracing is still in progress, matching the
                // guarded start above.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Button label from the action_import string in the theme's button typography; its RowScope is
     * ignored and it uses the same 0x11 skip rule as the empty slot.
     */
    val actionImportLambda: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(705826884, false) { _: RowScope, composer: Composer, changed: Int ->
            if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        705826884,
                        changed,
                        -1,
                        "org.lansaza.lib.loader.presetimport.ui.ComposableSingletons\$PresetImportUIKt.lambda\$705826884.<anonymous> (PresetImportUI.kt:310)",
                    )
                }
                Text(
                    stringResource(R.string.action_import, composer, 0),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    AppTheme.typography(composer, 6).button,
                    composer,
                    0,
                    0,
                    65534,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Unlike the other lambdas, this one takes a real parameter, so whether it skips depends on
     * whether snackbarHostState changed.
     */
    val sectionLambda: Function3<SnackbarHostState, Composer, Int, Unit> =
        composableLambdaInstance(
            -840338526,
            false,
        ) { snackbarHostState: SnackbarHostState, composer: Composer, changed: Int ->
            var changed = changed
            // Bits 0x6 clear means the caller gave no information about snackbarHostState, so the
            // composer is asked: 0x4 marks it changed, 0x2 unchanged.
            if ((changed and 0x6) == 0) {
                changed = changed or (if (composer.changed(snackbarHostState)) 0x4 else 0x2)
            }
            // Skips only when bits 0x13 equal 0x12. For example, changed = 0x10 with an unchanged
            // host becomes 0x12 and skips, while a changed host gives 0x14, which masks to 0x10
            // and runs.
            if (composer.shouldExecute((changed and 0x13) != 0x12, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -840338526,
                        changed,
                        -1,
                        "org.lansaza.lib.loader.presetimport.ui.ComposableSingletons\$PresetImportUIKt.lambda\$-840338526.<anonymous> (PresetImportUI.kt:101)",
                    )
                }
                // Pads the host by the insets from wb_2.F turned into padding values, and forwards
                // changed and 0xE so the host state's bits reach AppSnackbarHost.
                AppSnackbarHost(
                    snackbarHostState,
                    Modifier.padding(
                        wb_2.F(
                            WindowInsets,
                            composer,
                            0x6,
                        ).asPaddingValues(
                            composer,
                            0,
                        ),
                    ),
                    null,
                    composer,
                    changed and 0xE,
                    0x4,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as Function3<SnackbarHostState, Composer, Int, Unit>
}
