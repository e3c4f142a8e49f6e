/*
 * Implements FontProvider without fetching anything. fetchFontFile and loadTypeface both return a
 * failed Result holding a NotImplementedError, and preload uses the interface's own default.
 */
package org.lansaza.lib.fontpicker.provider;

import android.graphics.Typeface;

import androidx.compose.runtime.internal.StabilityInferred;

import java.io.File;

import kotlin.NotImplementedError;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(
        parameters = 1
)
public final class StubFontProvider implements FontProvider {
    @JvmField
    public static final int $stable = 0;

    @Override
    @Nullable
    public Object fetchFontFile(@NotNull String url, @NotNull Continuation<? super Result<? extends File>> $completion) {
        Result.Companion companion = Result.Companion;
        // The failure is returned, not thrown, so callers find it by inspecting the Result instead
        // of catching an exception.
        return Result.b(ResultKt.createFailure(new NotImplementedError("Not implemented")));
    }

    @Override
    @Nullable
    public Object preload(@NotNull String url, @NotNull Continuation<? super Unit> $completion) {
        // Delegates to the default method declared on FontProvider.
        return FontProvider.super.preload(url, $completion);
    }

    @Override
    @Nullable
    public Object loadTypeface(@NotNull String family, @NotNull Continuation<? super Result<? extends Typeface>> $completion) {
        Result.Companion companion = Result.Companion;
        // Gives the same failure as fetchFontFile, whatever family is asked for.
        return Result.b(ResultKt.createFailure(new NotImplementedError("Not implemented")));
    }

}
