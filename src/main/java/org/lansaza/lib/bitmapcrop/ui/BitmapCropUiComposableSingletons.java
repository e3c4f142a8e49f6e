/*
 * Holds one cached Compose lambda in a static field, reachable through the INSTANCE singleton and
 * its getter. The lambda body only opens and closes an optional trace section and renders no
 * content. Callers therefore reuse the same function object instead of allocating a new one on
 * each composition.
 */
package org.lansaza.lib.bitmapcrop.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class BitmapCropUiComposableSingletons {
  @NotNull
  public static final BitmapCropUiComposableSingletons INSTANCE = new BitmapCropUiComposableSingletons();

  @NotNull
  private static Function2<Composer, Integer, Unit> cropUiLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-683378989, false, (Function2)(Function2<Composer, Integer, Unit>)(composer, $changed) -> {
    // The body runs only when shouldExecute agrees, based on the low bits of $changed; otherwise
    // the composer skips this group.
    if (composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
      if (ComposerKt.isTraceInProgress()) {
        // The trace key matches the one given to composableLambdaInstance, so trace events line up
        // with this lambda.
        ComposerKt.traceEventStart(-683378989, $changed, -1, "org.lansaza.lib.bitmapcrop.ui.ComposableSingletons$BitmapCropUIKt.lambda$-683378989.<anonymous> (BitmapCropUI.kt:144)");
      }

      // Guarded by the same check as the start event, so the start and end events stay paired.
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }

    } else {
      composer.skipToGroupEnd();
    }

    return Unit.INSTANCE;
  });

  @NotNull
  public final Function2<Composer, Integer, Unit> getCropUiLambda() {
    return cropUiLambda;
  }
}
