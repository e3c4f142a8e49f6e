/*
 * Provides one composable lambda that draws a close icon from AppResources.Drawable.ic_close. The
 * icon is tinted with the theme's icon color and given a padded, sized modifier. The lambda is
 * built once, exposed through a getter on INSTANCE, and forwards to searchBoxIcon, which either
 * skips or emits the icon directly without opening a layout node of its own.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.IconKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import painters.ResourcePainter;

import resources.AppResources;

import org.jetbrains.annotations.NotNull;
import org.lansaza.lib.theme.KustomTheme;

public final class SearchBoxPreviews {
    @NotNull
    public static final SearchBoxPreviews INSTANCE = new SearchBoxPreviews();

    @NotNull
    private static Function2<Composer, Integer, Unit> searchBoxIconLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(
            841867397,
            false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> searchBoxIcon(composer, (int) changed));

    @FunctionKeyMeta(
            endOffset = 4166,
            key = 841867397,
            startOffset = 3522)
    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static final Unit searchBoxIcon(final Composer composer, final int changed) {
        // The body runs unless the low two bits of changed are 2 and the composer allows skipping.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(841867397, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons$SearchBoxKt.lambda$841867397.<anonymous> (SearchBox.kt:94)");
            }

            // The painter is loaded on every execution of the body, and its result is not
            // remembered.
            final Painter iconSource =
                    ResourcePainter.loadPainter(AppResources.Drawable.ic_close,
                            composer,
                            0);

            // The color is read from KustomTheme through the composer, so it follows whatever
            // theme is in scope.
            final long iconColor = KustomTheme.INSTANCE.getColors(composer, 6)
                    .getIconColor();
            final Modifier.Companion companion = Modifier.Companion;
            final float horizontalPadding = 12.0F;
            final float verticalPadding = 8.0F;
            // The two spacing values go to PaddingKt.v in the order 12, 8, 12, 8, each passed
            // through Dp.g.
            final Modifier padding =
                    PaddingKt.v(companion,
                            Dp.g(horizontalPadding),
                            Dp.g(verticalPadding),
                            Dp.g(horizontalPadding),
                            Dp.g(verticalPadding));
            // SizeKt.w is applied on top of the padding chain, with Dp.g(24).
            final Modifier modifier =
                    SizeKt.w(padding,
                            Dp.g(24));

            IconKt.d(iconSource, "", modifier, iconColor, composer, Painter.g | 48, 0);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getSearchBoxIcon() {
        return searchBoxIconLambda;
    }
}
