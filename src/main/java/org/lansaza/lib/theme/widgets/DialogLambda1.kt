/*
 * Shows an AppDialog sample inside a box. The box modifier is built as SizeKt.l, then a
 * BackgroundKt.d background using the c() color of MaterialTheme.a.a(composer, 8), then 20 of
 * padding through PaddingKt.k. The dialog gets a title, a long body text, a confirm label and a
 * dismiss label. Its dismiss and confirm callbacks forward to empty objects. The box node is
 * opened, updated and closed with the same call sequence as the layouts in ButtonLambda6.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.MaterialTheme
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
import androidx.compose.ui.unit.Dp

internal object DialogLambda1 {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public fun DialogSampleContent(composer: Composer, changed: Int) {
        // Example: changed = 0b10 masks to 0b10, so nothing is built when composer.n() is also
        // true. Any other value under the 0b1011 mask builds the dialog.
        if (
            ((changed and 0b1011) != 0b10 || !composer.n())
        ) {
            if (ComposerKt.g0()) {
                ComposerKt.traceEventStart(-494599732, changed, -1, "org.lansaza.lib.theme.widgets.ComposableSingletons\$DialogKt.lambda-1.<anonymous> (Dialog.kt:156)")
            }
            val modifier = Modifier.l
            // The background is applied before the padding, so the color also covers the padded
            // area around the dialog.
            val composerModifier =
                BackgroundKt.d(
                    SizeKt.l(modifier, 0.0f, 1, null),
                    MaterialTheme.a.a(composer, 8).c(),
                    null,
                    2,
                    null
                )
            val contentPadding =
                Dp.g(20f)
            val composerModifier2 = PaddingKt.k(composerModifier, contentPadding)
            // Despite its name, startPadding holds the Alignment.a.i() value, which is used as the
            // box content alignment.
            val startPadding =
                Alignment.a.i()
            composer.F(733328855)
            // false is passed as rememberBoxMeasurePolicy's second argument, which controls
            // whether the minimum constraints are passed on to children.
            val boxPolicy = androidx.compose.foundation.layout.BoxKt.rememberBoxMeasurePolicy(startPadding, false, composer, 6)
            composer.F(-1323940314)
            val density = composer.consume(CompositionLocalsKt.i())
            val layoutDirection =
                composer.consume(CompositionLocalsKt.p())
            val viewConfiguration = composer.consume(CompositionLocalsKt.u())
            val composeUiNode = ComposeUiNode.q
            val factory = composeUiNode.a()
            // The materializer is built from composerModifier2, the padded chain, so the size,
            // background and padding all apply to this box node.
            val materializer = LayoutKt.materializerOf(composerModifier2)
            // ComposablesKt.n() is called only when composer.p() is not an Applier. That happens
            // before the node is opened.
            if (!(composer.p() is Applier<*>)) {
                ComposablesKt.n()
            }
            composer.K()
            // When composer.j() is true, the factory from ComposeUiNode.q.a() goes to N. Otherwise
            // w() is called.
            if (composer.j()) {
                composer.N(factory)
            } else {
                composer.w()
            }
            composer.L()
            val updater = Updater.b(composer)
            // The four updates keep the order policy, density, layout direction, view
            // configuration, which matches the other layouts in this package.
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
            // The two callbacks are the first and seventh arguments. The confirm text "Confirm!"
            // and the dismiss text "Noooooooooo" sit next to them. The integer flags at the end
            // are passed through unchanged.
            AppDialog(
                { DialogLambda1OnDialogDismiss.onDialogDismiss() },
                null,
                "Title",
                "A very long text that wraps bl abla bla, a ciao, suka suka",
                null,
                "Confirm!",
                { DialogLambda1OnDialogConfirm.onDialogConfirm() },
                "Noooooooooo",
                null,
                null,
                0L,
                0L,
                null,
                composer,
                14355846,
                0,
                7954,
            )
            // These five calls close the box in reverse of its F, F, K, F, F opening. The dialog
            // is therefore the box's only child.
            composer.a0()
            composer.a0()
            composer.y()
            composer.a0()
            composer.a0()
            // The trace start and this v0() call are both guarded by g0(), so they stay paired.
            if (ComposerKt.g0()) {
                ComposerKt.v0()
            }
        } else {
            composer.Q()
        }
    }
}
