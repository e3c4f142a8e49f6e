/*
 * Shows a fixed snackbar inside a box. The box's background is ThemeColors.colors(...).surface,
 * and its alignment comes from Alignment.a.C(). A new SnackbarAction supplies the message, the
 * action label and the Indefinite duration to AppSnackbar. Unlike the dialog samples, the box has
 * no size or padding in its modifier chain. The node is opened, updated and closed with the same
 * call sequence used across this package.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import org.lansaza.lib.theme.ThemeColors

internal object SnackbarLambda2 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun SnackbarSampleContent(composer: Composer, changed: Int) {
        // The body runs unless the masked changed bits equal 0b10 and composer.n() returns true.
        // Example: changed = 0b1 masks to 0b1, so the snackbar is always built.
        if (
            ((changed and 0b1011) != 0b10 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(-1853410823, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$SnackbarKt.lambda-2.<anonymous> (Snackbar.kt:51)")
            }
            val composerModifier =
                Modifier.l
            // The only modifier is the surface background, so the box's size comes from its
            // content and constraints alone.
            val composerModifier2 = BackgroundKt.d(composerModifier, ThemeColors.colors(composer, 6).surface, null, 2, null)
            // A new SnackbarAction is created each time this branch runs. Its performAction and
            // dismiss do nothing, so the action and a dismissal leave the snackbar as it is.
            val snackbar = SnackbarAction()
            val startPadding =
                Alignment.a.C()
            composer.F(733328855)
            // Here the last argument is 0, while the dialog samples pass 6 in the same place. The
            // false second argument matches those samples.
            val boxPolicy = androidx.compose.foundation.layout.BoxKt.rememberBoxMeasurePolicy(startPadding, false, composer, 0)
            composer.F(-1323940314)
            val density = composer.consume(CompositionLocalsKt.i())
            val layoutDirection =
                composer.consume(CompositionLocalsKt.p())
            val viewConfiguration = composer.consume(CompositionLocalsKt.u())
            val composeUiNode = ComposeUiNode.q
            val factory = composeUiNode.a()
            // The materializer uses composerModifier2, the background chain.
            val materializer = LayoutKt.materializerOf(composerModifier2)
            // ComposablesKt.n() is called only when composer.p() is not an Applier.
            if (!(composer.p() is Applier<*>)) {
                ComposablesKt.n()
            }
            composer.K()
            // composer.j() selects between passing the factory to N and calling w() before the
            // updates.
            if (composer.j()) {
                composer.N(factory)
            } else {
                composer.w()
            }
            composer.L()
            val updater = Updater.b(composer)
            // The updates keep the fixed order: box policy, density, layout direction, view
            // configuration.
            Updater.j(updater, boxPolicy, composeUiNode.d())
            Updater.j(updater, density, composeUiNode.b())
            Updater.j(updater, layoutDirection, composeUiNode.c())
            Updater.j(
                updater,
                viewConfiguration,
                composeUiNode.f()
            )
            composer.d()
            materializer.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0)
            composer.F(2058660585)
            composer.F(-2137368960)
            val boxScope = BoxScopeInstance.a
            // The snackbar object built above is the first argument, and all the other styling
            // arguments are null, false or zero.
            AppSnackbar(
                snackbar,
                null,
                false,
                null,
                0L,
                0L,
                0L,
                0.0f,
                composer,
                0,
                254,
            )
            // These five calls close the box, so AppSnackbar is its only child.
            composer.a0()
            composer.a0()
            composer.y()
            composer.a0()
            composer.a0()
            // v0() is guarded by g0() like traceEventStart.
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
