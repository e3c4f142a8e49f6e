/*
 * Picks the dimension set for the current screen and converts between dp and pixels inside
 * composition. Two AppDimens instances are built once when the class loads: the default set, and a
 * compact copy derived from it. appDims chooses between them from the configuration's screen width
 * on every call. getDefaultDims returns the default set without a composer. dpToPx and pxToDp read
 * the current density local, so each needs a live composer.
 */
package org.lansaza.lib.theme;

import androidx.annotation.Dimension;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.CompositionLocalsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppDims {

    // Screens narrower than this use the compact dimensions
    @Dimension(unit = 0)
    private static final int compactWidthThreshold = 300;
    /**
     * This must stay above the static block. Static initializers run in textual order, and
     * compactDims is copied from this field, so moving it below would read it before it is set.
     */
    @NotNull
    private static final AppDimens defaultDims = new AppDimens(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 536870911, null);
    @NotNull
    private static final AppDimens compactDims;

    static {
        // Runs after defaultDims is assigned, so the copy is taken from the finished default set.
        // The copy is a separate instance, not an alias, and appDims returns it for narrow
        // screens.
        compactDims = AppDimens.copy$default(
                AppDims.defaultDims,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                536870911,
                null
        );
    }

    /**
     * The trace start and end calls bracket the width read and only fire while a composition trace
     * is running.
     */
    @Composable
    @NotNull
    public static final AppDimens appDims(@Nullable Composer composer, int changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(74511861, changed, -1, "org.lansaza.lib.theme.appDims (AppDims.kt:63)");
        }

        // The comparison is strict: a width of 299 dp gives compactDims and 300 dp gives
        // defaultDims. Reading the configuration local ties the caller to it, so a width change
        // such as rotation recomposes and picks the set again.
        AppDimens dims = composer.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration()).screenWidthDp < compactWidthThreshold ? compactDims : defaultDims;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return dims;
    }

    /**
     * This is a plain static accessor with no composer. It returns the default set whatever the
     * screen width, so use appDims where the compact set should apply.
     */
    @NotNull
    public static final AppDimens getDefaultDims() {
        return defaultDims;
    }

    @Composable
    public static final float dpToPx(float dp, @Nullable Composer composer, int changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1403859222, changed, -1, "org.lansaza.lib.theme.dpToPx (AppDims.kt:70)");
        }

        // The returned value is the result of Y7 on the density object from the current
        // composition, so it follows whatever density the enclosing tree provides.
        float px = composer.consume(CompositionLocalsKt.getLocalDensity()).Y7(dp);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return px;
    }

    @Composable
    public static final float pxToDp(int px, @Nullable Composer composer, int changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-644525255, changed, -1, "org.lansaza.lib.theme.pxToDp (AppDims.kt:73)");
        }

        // This takes whole pixels as an int and returns E3 applied to the current density object.
        // Like dpToPx, it must run inside composition and reflects the density in effect there.
        float dp = composer.consume(CompositionLocalsKt.getLocalDensity()).E3(px);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return dp;
    }
}
