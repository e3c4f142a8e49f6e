/*
 * Provides one composable lambda that shows a TextCheckBox labelled "A sample checkbox, checked"
 * with true passed as its second argument. The change handler is a remembered no-op. The lambda is
 * built once, exposed by getCheckboxPreview on INSTANCE, and forwards to checkboxContent, which
 * composes the checkbox or skips.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class TextCheckBoxPreviews {
    @NotNull
    public static final TextCheckBoxPreviews INSTANCE = new TextCheckBoxPreviews();

    @NotNull
    private static Function2<Composer, Integer, Unit> checkboxLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(
            262598105,
            false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> checkboxContent(composer, (int) changed));

    @FunctionKeyMeta(
            endOffset = 1701,
            key = 262598105,
            startOffset = 1617
    )
    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static final Unit checkboxContent(final Composer composer, final int changed) {
        // For example, changed = 2 yields false here and may skip, while changed = 0 forces the
        // body to run.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(262598105, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$TextCheckBoxKt.lambda$262598105.<anonymous> (TextCheckBox.kt:52)");
            }

            // Remembered no-op callback
            Object rememberedChange = composer.rememberedValue();
            // The handler is created only when the slot holds Empty, so the checkbox receives the
            // same instance on every recomposition.
            if (rememberedChange == Composer.Companion.getEmpty()) {
                rememberedChange = (Function1<Boolean, Unit>) t -> onCheckedChange((boolean) t);
                composer.updateRememberedValue(rememberedChange);
            }

            // The composable is called directly, with no enclosing node started here.
            TextCheckBoxKt.TextCheckBox(
                    "A sample checkbox, checked",
                    true,
                    null,
                    null,
                    0L,
                    (Function1) rememberedChange,
                    composer,
                    196662,
                    28);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Ignores the new checked state, so the shown state stays as passed.
     */
    private static final Unit onCheckedChange(boolean emptyValue) {
        return Unit.INSTANCE;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getCheckboxPreview() {
        return checkboxLambda;
    }
}
