/*
 * Gives Compose code one shared access point for the app theme's colors, dimensions, shapes and
 * typography. Each getter reads its value from a composition local, so the result depends on the
 * providers above the calling composable and not on any state held here. The class is a singleton,
 * reached through INSTANCE, and has a private constructor. Each getter brackets its lookup with a
 * trace start and end that run only while tracing is active, then casts the consumed object to its
 * expected type.
 */
package org.lansaza.lib.theme;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ReadOnlyComposable;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmField;
import kotlin.jvm.JvmName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Object that can be used to access the current theme within the Composable tree.
 */
@StabilityInferred(parameters = 1)
public final class KustomTheme {
    /**
     * Retrieves the current [AppColors] at the call site's position in the hierarchy.
     */
    @ReadOnlyComposable
    @FunctionKeyMeta(endOffset = 714, key = -1742718839, startOffset = 636)
    @Composable
    @JvmName(name = "getColors")
    @NotNull
    public AppColors getColors(@Nullable Composer composer, int $changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1742718839,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.AppTheme.<get-colors> (AppTheme.kt:22)");
        }

        // Consuming the local ties this caller to the provided value, so the caller recomposes
        // when the provider supplies different colors.
        Object object = composer.consume(AppThemeKt.getLocalAppColors());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        // The cast throws ClassCastException if the provider supplied an object of another type.
        return (AppColors) object;
    }

    /**
     * Retrieves the current [Dimens] at the call site's position in the hierarchy.
     */
    @ReadOnlyComposable
    @FunctionKeyMeta(endOffset = 600, key = 1676931300, startOffset = 524)
    @Composable
    @JvmName(name = "getDims")
    @NotNull
    public Dimens getDims(@Nullable Composer composer, int $changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1676931300,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.AppTheme.<get-dims> (AppTheme.kt:17)");
        }

        // The value comes from the nearest dimens provider above the call site, for example the
        // set that appDims chooses.
        Object object = composer.consume(AppThemeKt.getLocalDimens());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        // The cast to Dimens fails with ClassCastException if the local holds another type.
        return (Dimens) object;
    }

    /**
     * Retrieves the current [AppShapes] at the call site's position in the hierarchy.
     */
    @ReadOnlyComposable
    @FunctionKeyMeta(endOffset = 828, key = 1204037451, startOffset = 750)
    @Composable
    @JvmName(name = "getShapes")
    @NotNull
    public AppShapes getShapes(@Nullable Composer composer, int $changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1204037451,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.AppTheme.<get-shapes> (AppTheme.kt:27)");
        }

        // Reads the shapes local, so its value is whatever the nearest enclosing provider set.
        Object object = composer.consume(AppThemeKt.getLocalAppShapes());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return (AppShapes) object;
    }

    /**
     * Retrieves the current [AppTypography] at the call site's position in the hierarchy.
     */
    @ReadOnlyComposable
    @FunctionKeyMeta(endOffset = 954, key = 1980838056, startOffset = 872)
    @Composable
    @JvmName(name = "getTypography")
    @NotNull
    public AppTypography getTypography(@Nullable Composer composer, int $changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1980838056,
                    $changed,
                    -1,
                    "org.lansaza.lib.theme.AppTheme.<get-typography> (AppTheme.kt:32)");
        }

        // Reads the typography local, so its value depends on where in the tree the getter is
        // called.
        Object object = composer.consume(AppThemeKt.getLocalAppTypography());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return (AppTypography) object;
    }

    /**
     * Exposed as a plain static field with value 0.
     */
    @JvmField
    public static final int STABLE;

    @NotNull
    public static final KustomTheme INSTANCE;

    static {
        STABLE = 0;
        // The single instance is created once, at class initialization, and the private
        // constructor prevents others.
        INSTANCE = new KustomTheme();
    }

    private KustomTheme() {

    }

}
