/*
 * Shows the Health Connect rationale screen with Compose. onCreate installs an outer composable
 * lambda that applies the current theme, falling back to a dark one. Inside it, a second lambda
 * renders HealthConnectRationaleScreen with two callbacks: one opens the privacy policy page, the
 * other closes the activity. Both callbacks are kept in remembered composition slots, so
 * recompositions reuse them until the activity instance changes.
 */
package org.lansaza.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.compose.ComponentActivityKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.JvmField;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.options.Theme;
import org.lansaza.lib.theme.AppThemeKt;

@StabilityInferred(parameters = 0)
public final class HealthConnectRationaleActivity extends ThemedBaseActivity {

    /**
     * Theme resource for this screen; it reuses the base class default style.
     */
    @JvmField
    public static final int THEME_RES_ID = ThemedBaseActivity.DEFAULT_STYLE;

    /**
     * Sends an implicit VIEW intent for the fixed privacy policy address, so the system picks the
     * app that shows it.
     */
    private final void openPrivacyPolicy() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/privacy"));
        startActivity(intent);
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private static final Unit composeContent(HealthConnectRationaleActivity activity, Composer composer, int changed) {
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1960360700, changed, -1, "org.lansaza.app.HealthConnectRationaleActivity.onCreate.<anonymous> (HealthConnectRationaleActivity.kt:51)");
            }

            // Falls back to DARK_NEW when no theme is set.
            Theme theme = activity.getCurrentTheme();
            if (theme == null) {
                theme = Theme.DARK_NEW;
            }

            // The key -1618547857 must equal the key composeRationaleContent traces under,
            // so change both together.
            Function2<Composer, Integer, Unit> content = (Function2) ComposableLambdaKt.rememberComposableLambda(
                    -1618547857,
                    true,
                    (Function2<Composer, Integer, Unit>) (composer2, changed2) -> composeRationaleContent(activity, composer2, changed2),
                    composer,
                    54);
            // Wraps the remembered rationale content in the app theme.
            AppThemeKt.KustomTheme(theme, null, content, composer, 384, 2);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private static final Unit composeRationaleContent(HealthConnectRationaleActivity activity, Composer composer, int changed) {
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1618547857, changed, -1,
                        "org.lansaza.app.HealthConnectRationaleActivity.onCreate.<anonymous>.<anonymous> (HealthConnectRationaleActivity.kt:52)");
            }

            // The privacy callback is rebuilt only when the activity instance changed or the slot
            // is still empty. Otherwise the screen gets the same function object on each
            // recomposition.
            boolean activityChanged = composer.changedInstance(activity);
            Object rememberedOnPrivacyPolicy = composer.rememberedValue();
            if (activityChanged || rememberedOnPrivacyPolicy == Composer.Companion.getEmpty()) {
                rememberedOnPrivacyPolicy = (Function0<Unit>) () -> onPrivacyPolicyClick(activity);
                composer.updateRememberedValue(rememberedOnPrivacyPolicy);
            }
            Function0 onPrivacyPolicy = (Function0) rememberedOnPrivacyPolicy;

            // The not-now callback follows the same rule in its own remembered slot.
            boolean notNowChanged = composer.changedInstance(activity);
            Object rememberedOnNotNow = composer.rememberedValue();
            if (notNowChanged || rememberedOnNotNow == Composer.Companion.getEmpty()) {
                rememberedOnNotNow = (Function0<Unit>) () -> onNotNowClick(activity);
                composer.updateRememberedValue(rememberedOnNotNow);
            }
            Function0 onNotNow = (Function0) rememberedOnNotNow;

            HealthConnectRationaleKt.HealthConnectRationaleScreen(onPrivacyPolicy, onNotNow, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Adapts openPrivacyPolicy to the Function0 shape the screen expects.
     */
    private static final Unit onPrivacyPolicyClick(HealthConnectRationaleActivity activity) {
        activity.openPrivacyPolicy();
        return Unit.INSTANCE;
    }

    /**
     * Dismisses the rationale by finishing the activity.
     */
    private static final Unit onNotNowClick(HealthConnectRationaleActivity activity) {
        activity.finish();
        return Unit.INSTANCE;
    }

    @NotNull
    @Override
    public String getAnalyticsName() {
        return "health_connect_rationale";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContent installs the outer lambda, and each composition then calls composeContent
        // with this activity.
        super.onCreate(savedInstanceState);
        // The key 1960360700 must match the key composeContent traces under, so change both
        // together.
        ComponentActivityKt.setContent(this, null,
                (Function2) ComposableLambdaKt.composableLambdaInstance(1960360700, true,
                        (Function2<Composer, Integer, Unit>) (composer, changed) -> composeContent(this, composer, changed)));
    }
}
