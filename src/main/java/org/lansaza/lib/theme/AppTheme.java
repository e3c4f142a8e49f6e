/*
 * Gives composables one access point to the theme's colors, dimensions, shapes and typography.
 * Each getter reads a composition local held by AppThemeKt from the current composer and casts it
 * to its theme type. The value is therefore whatever the nearest provider higher in the tree
 * supplied. The class is a stateless singleton reached through INSTANCE, and every getter needs a
 * composer, so none can be called outside composition.
 */
package org.lansaza.lib.theme;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ReadOnlyComposable;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(
        parameters = 1
)
public final class AppTheme {
    public static final int $stable;
    @NotNull
    public static final AppTheme INSTANCE;

    static {
        // The only instance. The private constructor keeps callers on this shared object, which
        // holds no fields that could vary.
        INSTANCE = new AppTheme();
        $stable = 0;
    }

    private AppTheme() {
    }

    /**
     * Marked as a read-only composable, so it only reads composition state and can be called from
     * other read-only composables without adding a group of its own.
     */
    @ReadOnlyComposable
    @Composable
    @JvmName(
            name = "getColors"
    )
    @NotNull
    public final AppColors getColors(@Nullable Composer composer, int changed) {
        // The start and end calls are each guarded by isTraceInProgress, so they open and close
        // together. The read sits between them so the traced span covers it.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1742718839, changed, -1, "org.lansaza.lib.theme.AppTheme.<get-colors> (AppTheme.kt:22)");
        }

        // consume hands back the local's value without a static type, so this cast relies on the
        // colors local holding an AppColors. A provider of another type would fail here with
        // ClassCastException.
        AppColors colors = (AppColors) composer.consume(AppThemeKt.getColorSchemeLocal());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return colors;
    }

    @ReadOnlyComposable
    @Composable
    @JvmName(
            name = "getDims"
    )
    @NotNull
    public final AppDimens getDims(@Nullable Composer composer, int changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1676931300, changed, -1, "org.lansaza.lib.theme.AppTheme.<get-dims> (AppTheme.kt:17)");
        }

        // This uses the same read-and-cast pattern as getColors. The value comes from the
        // dimensions local, not from AppDims.appDims, so the two can differ unless the provider
        // installs that result.
        AppDimens dims = (AppDimens) composer.consume(AppThemeKt.getDimensionsLocal());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return dims;
    }

    @ReadOnlyComposable
    @Composable
    @JvmName(
            name = "getShapes"
    )
    @NotNull
    public final AppShapes getShapes(@Nullable Composer composer, int changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1204037451, changed, -1, "org.lansaza.lib.theme.AppTheme.<get-shapes> (AppTheme.kt:27)");
        }

        // The cast requires the shapes local to hold an AppShapes.
        AppShapes shapes = (AppShapes) composer.consume(AppThemeKt.getShapesLocal());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return shapes;
    }

    @ReadOnlyComposable
    @Composable
    @JvmName(
            name = "getTypography"
    )
    @NotNull
    public final AppTypography getTypography(@Nullable Composer composer, int changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1980838056, changed, -1, "org.lansaza.lib.theme.AppTheme.<get-typography> (AppTheme.kt:32)");
        }

        // The cast requires the typography local to hold an AppTypography.
        AppTypography typography = (AppTypography) composer.consume(AppThemeKt.getTypographyLocal());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return typography;
    }
}
