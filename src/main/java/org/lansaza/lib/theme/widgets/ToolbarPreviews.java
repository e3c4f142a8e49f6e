/*
 * Provides one composable lambda that shows a MicroToolbar called with null, null, null and 0. The
 * lambda is created once, exposed via getToolbarPreview on INSTANCE, and forwards to
 * toolbarContent, which either composes the toolbar or skips to the group end.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ToolbarPreviews {
    @NotNull
    public static final ToolbarPreviews INSTANCE = new ToolbarPreviews();

    @NotNull
    private static Function2<Composer, Integer, Unit> toolbarLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(
            -790610959,
            false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> toolbarContent(composer, (int) changed));

    @FunctionKeyMeta(
            endOffset = 2608,
            key = -790610959,
            startOffset = 2578
    )
    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static final Unit toolbarContent(final Composer composer, final int changed) {
        // The body runs unless the low two bits of changed equal 2 and the composer permits
        // skipping.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-790610959, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$ToolbarKt.lambda$-790610959.<anonymous> (Toolbar.kt:77)");
            }

            // No callbacks or text are supplied; the toolbar gets only nulls, 0 and the composer.
            MicroToolbarKt.MicroToolbar(
                    null,
                    null,
                    null,
                    0,
                    composer,
                    0,
                    15);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns the single lambda built at class initialization.
     */
    @NotNull
    public final Function2<Composer, Integer, Unit> getToolbarPreview() {
        return toolbarLambda;
    }
}
